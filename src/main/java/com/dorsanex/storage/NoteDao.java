/*
 * Stores notes as Product objects, which are checked and deleted by their text.
 */
package com.dorsanex.storage;

import com.dorsanex.model2.Product;

import java.util.List;

public interface NoteDao {
    List<Product> getAllNotes();

    void saveNote(Product note);

    boolean hasNote(String text);

    void deleteNote(String text);
}
