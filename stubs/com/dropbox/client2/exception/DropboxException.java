/*
 * Stand-in for the drive's old Android SDK (com.dropbox.client2), which no registry serves: the
 * failure of a call to the drive.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(Throwable cause) {
        super(cause);
    }
}
