package de.bramezo.janatschool;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
