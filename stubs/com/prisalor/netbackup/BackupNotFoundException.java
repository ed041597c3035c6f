// Stand-in for the maker's e-mail backup client library: the error its server gives when no
// backup matches the e-mail address (and backup id).
package com.prisalor.netbackup;

public class BackupNotFoundException extends Exception {

    public BackupNotFoundException(String message) {
        super(message);
    }
}
