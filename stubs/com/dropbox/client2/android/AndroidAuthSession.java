/*
 * Stand-in for the drive's old Android SDK (com.dropbox.client2), which no registry serves: a
 * session made from the app's keys and, once signed in, the account's access token.
 */
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        this(appKeyPair, accessType);
        this.accessTokenPair = accessTokenPair;
    }

    @Override
    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }
}
