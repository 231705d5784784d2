/*
 * Supplies fixed application metadata to the Titanium framework through the ITiAppInfo interface.
 * Each getter returns a hard-coded constant, so the values never change at run time and no state
 * is kept. The application class creates one instance in onCreate and publishes it before the
 * JavaScript runtime starts.
 */
package com.obmebex.apseniorlinkfamilly;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class ApseniorlinkfamilyAppInfo implements ITiAppInfo
{
  private static final String LCAT = "AppInfo";

  /**
   * The application argument is accepted to fit the framework's construction pattern but is not
   * stored or used.
   */
  public ApseniorlinkfamilyAppInfo(TiApplication app) {
  }

  @Override
  public String getDeployType() {
    // Marks the build as a production deployment for the framework.
    return "production";
  }

  @Override
  public String getId() {
    return "com.obmebex.apseniorlinkfamilly";
  }

  @Override
  public String getName() {
    return "ApSeniorLinkFamily";
  }

  @Override
  public String getVersion() {
    return "2.3";
  }

  @Override
  public String getPublisher() {
    return "Acme Software";
  }

  @Override
  public String getUrl() {
    return "https://family-portal.example";
  }

  @Override
  public String getCopyright() {
    return "2017 by Acme Software";
  }

  @Override
  public String getDescription() {
    return "Build 2017-08-30";
  }

  @Override
  public String getIcon() {
    return "appicon.png";
  }

  @Override
  public boolean isAnalyticsEnabled() {
    // Returning false keeps the framework's analytics reporting switched off.
    return false;
  }

  @Override
  public String getGUID() {
    return "00000000-0000-0000-0000-000000000000";
  }

  @Override
  public boolean isFullscreen() {
    return false;
  }

  @Override
  public String getBuildType() {
    return "";
  }
}
