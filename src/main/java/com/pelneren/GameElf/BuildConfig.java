package com.pelneren.GameElf;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
