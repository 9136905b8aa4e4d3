package com.solrador.eycite;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
