package com.dormera.gallery;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
