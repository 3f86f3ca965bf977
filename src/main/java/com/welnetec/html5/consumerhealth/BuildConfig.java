package com.welnetec.html5.consumerhealth;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
