/*
 * Declares a single refresh call taking no arguments and returning nothing.
 */
package com.dorsanex.model;

public interface Refreshable {
    public void refresh();
}
