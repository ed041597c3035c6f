/*
 * Reads and writes a single backup XML file on external storage as UTF-8 text. Writes always go to
 * the storage root. Reads first try the root, then the first-level subdirectories, and take the
 * first copy found.
 */
package com.dorsanex.sync;

import android.os.Environment;

import com.dorsanex.util.AppUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class BackupStorage {
    private static String readFile(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        int read;
        // Reads in chunks of up to 8192 characters until the reader reports end of input with -1.
        while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
            builder.append(buffer, 0, read);
        }
        stream.close();
        return builder.toString();
    }

    public static String readBackup() throws IOException {
        File dir = Environment.getExternalStorageDirectory();
        File f = new File(dir, "cylevia_backup.xml");
        if (!f.exists()) {
            // Look for the backup in the first-level subdirectories
            File[] subs = dir.listFiles();
            // listFiles returns null when the directory cannot be listed, and in that case the
            // loop runs over an empty array instead.
            for (File sub : subs != null ? subs : new File[0]) {
                if (sub.isDirectory()) {
                    File f2 = new File(sub, "cylevia_backup.xml");
                    if (f2.exists()) {
                        f = f2;
                        break;
                    }
                }
            }
        }
        // If no copy was found, f still names the missing root file, so FileInputStream throws
        // FileNotFoundException, which is an IOException.
        return readFile(f);
    }

    public static void writeBackup(String content) throws IOException {
        File dir = Environment.getExternalStorageDirectory();
        File f = new File(dir, "cylevia_backup.xml");
        AppUtil.writeUtf8File(f, content);
    }
}
