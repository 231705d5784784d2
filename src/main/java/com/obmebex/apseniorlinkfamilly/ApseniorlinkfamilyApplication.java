/*
 * Starts the app process: it publishes the app metadata, sets how bundled assets are decrypted,
 * builds the V8 JavaScript runtime with two native modules, and then records those modules'
 * descriptions. The order matters, because each step relies on the one before it having run.
 */
package com.obmebex.apseniorlinkfamilly;

import com.obmebex.sw.module.TmmModule;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class ApseniorlinkfamilyApplication extends TiApplication
{
	private static final String TAG = "ApseniorlinkfamilyApplication";

	@Override
	public void onCreate() {
		super.onCreate();

		// The appInfo field must be set before postAppInfo, which publishes it.
		appInfo = new ApseniorlinkfamilyAppInfo(this);
		postAppInfo();

		/* Interpose asset crypt implementation */
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());

		/* JS RUNTIME SETUP */
		V8Runtime v8Runtime = new V8Runtime();

        // External modules must be registered on the runtime before KrollRuntime.init, so their
        // native bootstrap code can run during startup.
        v8Runtime.addExternalModule("net.iamyellow.gcmjs", net.iamyellow.gcmjs.GcmjsBootstrap.class);
        v8Runtime.addExternalModule("com.obmebex.sw.module", com.obmebex.sw.module.TmmBootstrap.class);
		KrollRuntime.init(this, v8Runtime);

		// Called only after the runtime exists, finishing the framework's creation steps.
		postOnCreate();

		KrollModule.addCustomModuleInfo(new KrollModuleInfo("gcmjs","net.iamyellow.gcmjs","CB011119-D3F0-4765-AF29-89349F8C8FEB","0.3","Simple yet powerful API for Android GCM push notifications","Example Author","Apache License, Version 2.0","Copyright (c) 2015 by gcm-author.example"));
		// Only writes a debug log line; see TmmModule.
		TmmModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("tmm","com.obmebex.sw.module","836cc8b6-a2a8-4163-a887-173c08835837","2.1","tmm","Acme Software","Restricted","Acme Software"));
	}

	/**
	 * Empty override, so this hook does no work when the root activity starts.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity rootActivity) {
    }

}
