/*
 * Holds the app-specific push-message permission name as a constant.
 */
package com.obmebex.apseniorlinkfamilly;

public final class Manifest
{
	public static final class permission
	{
		public static final java.lang.String C2D_MESSAGE = "com.obmebex.apseniorlinkfamilly.permission.C2D_MESSAGE";
	}

}
