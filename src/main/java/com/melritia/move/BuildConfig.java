package com.melritia.move;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
