package com.mitador.haimacar;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
