package com.eldebex.mob.esugam;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
