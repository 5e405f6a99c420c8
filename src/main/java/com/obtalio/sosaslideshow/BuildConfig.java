package com.obtalio.sosaslideshow;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
