package sk.obvatra.winnersbizapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
