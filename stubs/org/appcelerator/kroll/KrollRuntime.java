// Stand-in for the Titanium SDK's KrollRuntime (no registry serves the SDK): init starts the
// JavaScript runtime that the app hands in.
package org.appcelerator.kroll;

import android.content.Context;

public abstract class KrollRuntime
{
	public static void init(Context context, KrollRuntime runtime)
	{
		runtime.doInit();
	}

	protected abstract void doInit();
}
