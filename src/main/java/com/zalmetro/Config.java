package com.zalmetro;

/** The drive's sign-in settings. */
public final class Config {
    /** Permissions asked at sign-in: sign in, basic profile, keep the session, read the drive. */
    public static final String[] SCOPES = {
            "wl.signin", "wl.basic", "wl.offline_access", "wl.skydrive"
    };
}
