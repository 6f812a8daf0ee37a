package com.galbefen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
