package ru.sc72.navtelecom;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
