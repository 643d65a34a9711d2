/*
 * Stand-in for the drive's old Android SDK (com.dropbox.client2), which no registry serves: the
 * stored access token of a signed-in account.
 */
package com.dropbox.client2.session;

public class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
