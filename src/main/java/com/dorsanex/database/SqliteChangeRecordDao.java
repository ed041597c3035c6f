/*
 * Persists sync change records in the "change" table of the SQLiteDatabase passed to the
 * constructor. Writes go through toContentValues, which maps every record field except pk to its
 * column. Reads go through readChanges and readChange, which turn each cursor row into a
 * SyncRecord by column position. Rows are matched either by pk alone or, for bulk removal, by the
 * recordtype, recorddate and cloudid triple.
 */
package com.dorsanex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorsanex.model2.SyncRecord;
import com.dorsanex.storage.RecordDao;

import java.util.ArrayList;
import java.util.List;

public class SqliteChangeRecordDao implements RecordDao {
	private SQLiteDatabase database;
	
	protected SqliteChangeRecordDao(SQLiteDatabase database) {
		this.database = database;
	}
	
	private ContentValues toContentValues(SyncRecord record) {
		ContentValues values = new ContentValues();
		values.put("commentenglish", record.getCommentEnglish());
		values.put("commentlocale", record.getCommentLocale());
		values.put("changedata", record.getChangeData());
		values.put("operationtype", record.getOperationType());
		values.put("objecttype", record.getObjectType());
		values.put("recordtype", record.getRecordType());
		values.put("recorddate", record.getRecordDate());
		values.put("cloudid", record.getCloudId());
		values.put("profilecount", record.getProfileCount());
		values.put("recordcount", record.getRecordCount());
		values.put("mindate", record.getMinDate());
		values.put("maxdate", record.getMaxDate());
		values.put("clientid", record.getClientId());
		return values;
	}
	
	/**
	 * Reads by index, so it relies on the query projecting SyncRecord.COLUMN_NAMES in exactly this
	 * order, with pk at index 0 and clientid at index 13.
	 */
	private SyncRecord readChange(Cursor cursor) {
		SyncRecord change = new SyncRecord();
		change.setPk(cursor.getInt(0));
		change.setCommentEnglish(cursor.getString(1));
		change.setCommentLocale(cursor.getString(2));
		change.setChangeData(cursor.getString(3));
		change.setOperationType(cursor.getString(4));
		change.setObjectType(cursor.getString(5));
		change.setRecordType(cursor.getString(6));
		change.setRecordDate(cursor.getString(7));
		change.setCloudId(cursor.getString(8));
		change.setProfileCount(cursor.getString(9));
		change.setRecordCount(cursor.getString(10));
		change.setMinDate(cursor.getString(11));
		change.setMaxDate(cursor.getString(12));
		change.setClientId(cursor.getString(13));
		return change;
	}
	
	/**
	 * On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and an
	 * empty list comes back. The cursor is closed here, so callers must not use it again.
	 */
	private List<SyncRecord> readChanges(Cursor cursor) {
		List<SyncRecord> list = new ArrayList<SyncRecord>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SyncRecord change = readChange(cursor);
			list.add(change);
			cursor.moveToNext();
		}
		cursor.close();
		return list;		
	}
	
	@Override
	public void removeChanges(String recordType, String recordDate, String cloudID) {
		Log.d("removeChange", recordType + "|" + recordDate + "|" + cloudID);
		database.delete(
				"change",
				"recordtype = ? and recorddate = ? and cloudid = ?",
				new String[] {recordType, recordDate, cloudID});
	}

	@Override
	public void addRecord(SyncRecord record) {
		// pk is not among the values, so the database assigns it; insertOrThrow raises an
		// SQLException instead of returning -1 when the insert fails.
		database.insertOrThrow("change", null, toContentValues(record));
	}

	@Override
	public void updateRecord(SyncRecord record) {
		// Matches on pk turned into a string and overwrites all other columns from the record; an
		// unknown pk updates no row.
		database.update("change", toContentValues(record), "pk = ?", new String[] {record.getPk() + ""});
	}

	@Override
	public void deleteRecord(SyncRecord record) {
		Log.d("removeChange", record.getPk() + "");
		database.delete("change", "pk = ?", new String[] {record.getPk() + ""});
	}

	@Override
	public void clearRecords() {
		database.delete("change", null, null);
	}

	@Override
	public List<SyncRecord> getAllRecords() {
		// Orders by the first column of COLUMN_NAMES, the one readChange reads as pk.
		Cursor cursor = database.query(
				"change",
				SyncRecord.COLUMN_NAMES,
				null,
				null,
				null,
				null,
				SyncRecord.COLUMN_NAMES[0]);
		return readChanges(cursor);
	}
}
