/*
 * A one-method contract: implementers provide refresh(), with no arguments or result.
 */
package com.dorsanex.fragment;

public interface Refreshable {

    void refresh();
}
