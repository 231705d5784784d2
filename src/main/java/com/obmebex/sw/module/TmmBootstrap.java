package com.obmebex.sw.module;

import org.appcelerator.kroll.KrollExternalModule;

/**
 * Added to the V8 runtime under com.obmebex.sw.module; bootstrap runs inside KrollRuntime.
 */
public class TmmBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
		// KrollRuntime runs this method, which just calls over to the
		// native code.
		nativeBootstrap();
	}

	// Implemented in the JNI lib for this module.
	private native void nativeBootstrap();
}
