package com.solteren.casamentos;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
