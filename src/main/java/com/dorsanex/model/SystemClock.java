/*
 * Clock backed by a new Date per call, giving the moment of the call.
 */
package com.dorsanex.model;

import java.util.Date;

public class SystemClock implements Clock {
    @Override
    public Date currentDate() {
        return new Date();
    }
}
