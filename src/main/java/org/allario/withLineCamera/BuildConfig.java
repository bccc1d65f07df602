package org.allario.withLineCamera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
