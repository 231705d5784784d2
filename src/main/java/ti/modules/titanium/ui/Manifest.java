/*
 * Repeats the app's push-message permission constant under the UI module package.
 */
package ti.modules.titanium.ui;

public final class Manifest
{
	public static final class permission
	{
		public static final java.lang.String C2D_MESSAGE = "com.obmebex.apseniorlinkfamilly.permission.C2D_MESSAGE";
	}

}
