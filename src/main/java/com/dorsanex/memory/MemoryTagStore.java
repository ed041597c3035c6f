/*
 * Stores products in a list, found and deleted by exact equals on getProductId. Each save stores a
 * copy with the next counter value as its key, and getAllNotes returns copies.
 */
package com.dorsanex.memory;

import com.dorsanex.model2.Product;
import com.dorsanex.storage.NoteDao;

import java.util.ArrayList;
import java.util.List;

public class MemoryTagStore extends MemoryStore implements NoteDao {

	private List<Product> tags;
	private long nextId;
	
	protected MemoryTagStore() {
		this.tags = new ArrayList<Product>();
	}

	@Override
	public void deleteNote(String noteText) {
		// Only the first product with matching text is removed; the loop returns at once to avoid
		// changing the list while iterating it.
		for (Product tag : this.tags) {
			if (tag.getProductId().equals(noteText)) {
				ensureWriteable();
				this.tags.remove(tag);
				return;
			}
		}
	}

	@Override
	public boolean hasNote(String note) {
		for (Product tag : this.tags) {
			if (tag.getProductId().equals(note)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public List<Product> getAllNotes() {
		List<Product> result = new ArrayList<Product>();
		for (Product note : tags) {
			result.add(note.copy());
		}
		return result;
	}
	
	@Override
	public void saveNote(Product newNote) {
		ensureWriteable();
		
		Product storedNote = newNote.copy();
		// Keys start at 0 and rise by one per save.
		storedNote.setPk(nextId++);
		this.tags.add(storedNote);
	}
}
