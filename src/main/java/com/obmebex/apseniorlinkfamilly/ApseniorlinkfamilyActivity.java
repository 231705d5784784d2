/*
 * Root launch activity for the app; its empty body inherits everything from TiRootActivity.
 */
package com.obmebex.apseniorlinkfamilly;

import org.appcelerator.titanium.TiRootActivity;

public final class ApseniorlinkfamilyActivity extends TiRootActivity
{
}
