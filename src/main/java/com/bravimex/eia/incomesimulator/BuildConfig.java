package com.bravimex.eia.incomesimulator;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
