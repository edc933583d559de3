package com.zalritro.monkeymessagetrial;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
