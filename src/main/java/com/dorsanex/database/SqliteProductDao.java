/*
 * Keeps product ids in the "product" table: saveNote inserts one id, hasNote counts the rows
 * holding an id, deleteNote removes them, and getAllNotes reads every row back as a Product
 * through readProducts and readProduct.
 */
package com.dorsanex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsanex.model2.Product;
import com.dorsanex.storage.NoteDao;

import java.util.ArrayList;
import java.util.List;

public class SqliteProductDao implements NoteDao {
	private SQLiteDatabase database;
	
	protected SqliteProductDao(SQLiteDatabase database) {
		this.database = database;
	}
	
	private ContentValues toContentValues(Product product) {
		ContentValues values = new ContentValues();
		values.put("productid", product.getProductId());
		return values;
	}

	/**
	 * Takes index 0 as pk and index 1 as productid, relying on Product.COLUMN_NAMES projecting the
	 * columns in that order.
	 */
	private Product readProduct(Cursor cursor) {
		Product product = new Product();
		product.setPk(cursor.getInt(0));
		product.setProductId(cursor.getString(1));
		return product;
	}
	
	private List<Product> readProducts(Cursor cursor) {
		List<Product> list = new ArrayList<Product>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Product product = readProduct(cursor);
			list.add(product);
			cursor.moveToNext();
		}
		cursor.close();
		return list;		
	}
	
	@Override
	public void deleteNote(String productId) {
		// SQLite column names are case-insensitive, so "productId" matches the productid column;
		// every row with the given id is deleted.
		database.delete("product", "productId = ?", new String[] {productId});	
	}

	@Override
	public boolean hasNote(String productId) {
		// COUNT(*) yields one row even when nothing matches, so a count of 0 is what makes the
		// method return false.
		String query = "SELECT COUNT(*) FROM product WHERE productid = ? ";
		Cursor cursor = database.rawQuery(query, new String[] {productId});
		int count;
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			count = 0;
		} else {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count > 0;		
	}

	@Override
	public List<Product> getAllNotes() {
		Cursor cursor = database.query(
				"product",
				Product.COLUMN_NAMES,
				null,
				null,
				null,
				null,
				null);
		return readProducts(cursor);
	}

	@Override
	public void saveNote(Product product) {
    	// Inserts without checking hasNote, so nothing here prevents a second row with the same
    	// id. insert returns -1 on failure, and that result is ignored.
    	database.insert("product", null, toContentValues(product));
	}
}
