package com.beltato;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
