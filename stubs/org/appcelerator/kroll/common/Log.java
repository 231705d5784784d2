// Stand-in for the Titanium SDK's Log (no registry serves the SDK): hands on to Android's log.
package org.appcelerator.kroll.common;

public final class Log
{
	public static int d(String tag, String msg)
	{
		return android.util.Log.d(tag, msg);
	}

	public static int e(String tag, String msg)
	{
		return android.util.Log.e(tag, msg);
	}

	public static int e(String tag, String msg, Throwable t)
	{
		return android.util.Log.e(tag, msg, t);
	}
}
