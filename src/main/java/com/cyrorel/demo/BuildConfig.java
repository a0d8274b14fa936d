package com.cyrorel.demo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
