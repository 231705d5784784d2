// Stand-in for the Titanium SDK's TiConfig (no registry serves the SDK): whether debug logging is on.
package org.appcelerator.kroll.common;

public final class TiConfig
{
	public static final boolean LOGD = true;
}
