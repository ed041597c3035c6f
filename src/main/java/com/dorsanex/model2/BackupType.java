/*
 * Lists the backup and restore actions and groups the SD card ones into arrays that callers can
 * offer as option lists.
 */
package com.dorsanex.model2;

public enum BackupType {
    BACKUP_SERVER,
    BACKUP_SD_CARD,
    AUTOMATIC_BACKUP,
    RESTORE_SERVER,
    RESTORE_SD_CARD;

    public static BackupType[] BACKUP_TO_SD_OPTIONS=new BackupType[]{
            BackupType.BACKUP_SD_CARD,
            BackupType.AUTOMATIC_BACKUP
    };

    public static BackupType[] RESTORE_FROM_SD_OPTIONS=new BackupType[]{
            BackupType.RESTORE_SD_CARD
    };
}
