package com.cy.FairyTaleKingdomMergeGame;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.cy.FairyTaleKingdomMergeGame";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 181;

  public static final String VERSION_NAME = "18.1";
}
