// Stand-in for the maker's passcode recovery service: it makes a new app passcode and mails it.
// No server can be had, so the mail goes to the local outbox (files/outbox/, see
// com.prisalor.netbackup.Outbox).
package com.prisalor.netpasswordrecovery;

import android.content.Context;

import com.prisalor.netbackup.Outbox;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Locale;

public class PasswordRecoveryService {

    private static final PasswordRecoveryService INSTANCE = new PasswordRecoveryService();

    private final SecureRandom random = new SecureRandom();

    public static PasswordRecoveryService getInstance() {
        return INSTANCE;
    }

    /** Returns a new four-digit passcode, never the current one, after mailing it to email. */
    public String sendNewPasscode(Context context, String email, String currentPasscode) throws IOException {
        String passcode;
        do {
            passcode = String.format(Locale.US, "%04d", random.nextInt(10000));
        } while (passcode.equals(currentPasscode));
        Outbox.send(context, email, "Your new passcode", "The new passcode of your calendar is: " + passcode);
        return passcode;
    }
}
