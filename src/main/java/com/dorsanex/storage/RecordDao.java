package com.dorsanex.storage;

import com.dorsanex.model2.SyncRecord;

import java.util.List;

/**
 * Sync records with add, update and delete; saveRecord instead takes login, token and account type
 * as plain strings.
 */
public interface RecordDao {
    void saveRecord(String login, String token, String accountType);

    void addRecord(SyncRecord record);

    void updateRecord(SyncRecord record);

    void deleteRecord(SyncRecord record);

    void clearRecords();

    List<SyncRecord> getAllRecords();
}
