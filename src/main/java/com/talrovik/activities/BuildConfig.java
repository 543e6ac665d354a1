package com.talrovik.activities;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
