// Stand-in for the maker's anonymous e-mail backup server and its client (NetBackupClient; the
// code also called it NetBackupManager and BackupClient). No server can be had, so backups are
// kept in-process in files/netbackup/<e-mail>/<id>.xml under Context.getFilesDir(), and the mails
// go to the local outbox (see Outbox).
package com.prisalor.netbackup;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class NetBackupClient {

    private static final NetBackupClient INSTANCE = new NetBackupClient();

    private final SecureRandom random = new SecureRandom();

    public static NetBackupClient getInstance() {
        return INSTANCE;
    }

    /** The backups of one address, case and surrounding spaces ignored. */
    private File folder(Context context, String email) throws IOException {
        String name = URLEncoder.encode(email.trim().toLowerCase(Locale.US), "UTF-8");
        return new File(new File(context.getFilesDir(), "netbackup"), name);
    }

    /** Stores the XML under a new eight-digit id, mails the id to the address and returns it. */
    public synchronized String uploadBackup(Context context, String email, String xml) throws IOException {
        if (!Outbox.isAddress(email)) {
            throw new IOException("Invalid e-mail address: " + email);
        }
        File file;
        String id;
        do {
            id = String.format(Locale.US, "%08d", random.nextInt(100000000));
            file = new File(folder(context, email), id + ".xml");
        } while (file.exists());
        Outbox.writeText(file, xml);
        Outbox.send(context, email, "Your backup ID", "Your data has been backed up.\nBackup ID: " + id
                + "\n\nYou need this ID and this e-mail address to restore the backup.");
        return id;
    }

    public String downloadBackup(Context context, String email, String backupId) throws IOException, BackupNotFoundException {
        String id = backupId == null ? "" : backupId.trim();
        File file = new File(folder(context, email), id + ".xml");
        if (!id.matches("\\d+") || !file.isFile()) {
            throw new BackupNotFoundException("No backup " + id + " for " + email);
        }
        return Outbox.readText(file);
    }

    /** Mails the ids of every backup of the address, in id order, each with its date. */
    public void sendRecoveryEmail(Context context, String email) throws IOException, BackupNotFoundException {
        File[] files = folder(context, email).listFiles();
        if (files == null || files.length == 0) {
            throw new BackupNotFoundException("No backup for " + email);
        }
        Arrays.sort(files);
        StringBuilder body = new StringBuilder("Backups stored for this e-mail address:\n");
        DateFormat format = DateFormat.getDateTimeInstance();
        for (File file : files) {
            body.append("Backup ID: ").append(file.getName().replace(".xml", ""))
                    .append(" (").append(format.format(new Date(file.lastModified()))).append(")\n");
        }
        Outbox.send(context, email, "Your backup IDs", body.toString());
    }
}
