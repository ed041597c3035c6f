package com.dorsanex.storage;

import com.dorsanex.model2.SyncRecord;

import java.util.List;

/**
 * Sync records with add, update and delete; removeChanges removes the records of one change,
 * given its record type, record date and cloud id as plain strings.
 */
public interface RecordDao {
    void removeChanges(String recordType, String recordDate, String cloudId);

    void addRecord(SyncRecord record);

    void updateRecord(SyncRecord record);

    void deleteRecord(SyncRecord record);

    void clearRecords();

    List<SyncRecord> getAllRecords();
}
