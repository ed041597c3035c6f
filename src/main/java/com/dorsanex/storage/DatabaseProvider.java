/*
 * Hands out separate database handles for reading and for writing.
 */
package com.dorsanex.storage;

public interface DatabaseProvider {
    Database getReadDatabase();

    Database getWriteDatabase();
}
