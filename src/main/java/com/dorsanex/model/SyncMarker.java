/*
 * Declares an empty interface with no methods that types can implement as a marker.
 */
package com.dorsanex.model;

public interface SyncMarker {
}
