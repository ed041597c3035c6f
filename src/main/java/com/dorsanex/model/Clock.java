/*
 * Supplies the current date through one method; SystemClock returns the wall-clock time.
 */
package com.dorsanex.model;

import java.util.Date;

public interface Clock {
    public Date currentDate();
}
