/*
 * Stand-in for the drive's old Android SDK (com.dropbox.client2), which no registry serves: the
 * session type the older drive screen (fragments/DropboxFragment) names, with its access kinds.
 */
package com.dropbox.client2.session;

public interface Session {
    enum AccessType { DROPBOX, APP_FOLDER }

    AccessTokenPair getAccessTokenPair();
}
