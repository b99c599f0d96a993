package com.zalrezo.elfin.constant;

import android.net.Uri;

public class BuildConfig {
    private static final String SCHEME = "https";
    public static final String AUTHORITY = "api.vendor.example";
    public static final String LOG_AUTHORITY = "logapi.vendor.example";
    public static final String API = "api";

    public static Uri.Builder getBuilder(String authority, String path) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME)
                .encodedAuthority(authority)
                .appendPath(API)
                .appendPath(path);
        return builder;
    }
}
