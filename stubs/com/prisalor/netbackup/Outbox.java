// Stand-in for the maker's mail delivery: each mail its servers would send is written as one
// text file to the local outbox, files/outbox/ under Context.getFilesDir(). Also holds the small
// file helpers the other server stand-ins use for their stores.
package com.prisalor.netbackup;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Outbox {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** One "@" between a non-empty name and a dotted domain, no spaces. */
    public static boolean isAddress(String email) {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Writes the mail as "To:", "Subject:", a blank line and the body; returns its file. */
    public static synchronized File send(Context context, String to, String subject, String body) throws IOException {
        if (!isAddress(to)) {
            throw new IOException("Invalid e-mail address: " + to);
        }
        File dir = new File(context.getFilesDir(), "outbox");
        dir.mkdirs();
        File mail = File.createTempFile("mail-" + System.currentTimeMillis() + "-", ".txt", dir);
        writeText(mail, "To: " + to.trim() + "\nSubject: " + subject + "\n\n" + body + "\n");
        return mail;
    }

    public static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }

    /** Creates the parent folders; the file is replaced as a whole. */
    public static void writeText(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(UTF8));
        } finally {
            out.close();
        }
    }
}
