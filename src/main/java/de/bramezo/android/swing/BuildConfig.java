package de.bramezo.android.swing;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
