/*
 * Checks that launching under Robolectric starts the runtime, registers the custom modules and
 * shows the root activity, and that TmmModule answers its binding calls.
 */
package com.obmebex.sw.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obmebex.apseniorlinkfamilly.ApseniorlinkfamilyApplication;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launchStartsTheRuntimeAndOpensTheRootActivity()
	{
		Activity activity = AppStart.launch();

		assertTrue(activity.getApplication() instanceof ApseniorlinkfamilyApplication);
		assertEquals("com.obmebex.apseniorlinkfamilly", ((TiApplication) activity.getApplication()).getAppInfo().getId());
		// Both modules' infos are registered while the application starts, so their versions can
		// be looked up by module id.
		assertEquals("0.3", KrollModule.getCustomModuleInfo("net.iamyellow.gcmjs").getVersion());
		assertEquals("2.1", KrollModule.getCustomModuleInfo("com.obmebex.sw.module").getVersion());
		assertTrue(ShadowLog.getLogsForTag("TmmModule").stream().anyMatch(l -> l.msg.equals("inside onAppCreate")));
		// A window attached after setup shows the activity was resumed and made visible.
		assertTrue(activity.getWindow().getDecorView().isAttachedToWindow());
	}

	@Test
	public void tmmModuleAnswersItsCalls()
	{
		TmmModule tmm = new TmmModule();
		// The example method and the example property give the same greeting, and setting the
		// property logs the new value.
		assertEquals("hello world", tmm.example());
		assertEquals("hello world", tmm.getExampleProp());
		tmm.setExampleProp("family");
		assertTrue(ShadowLog.getLogsForTag("TmmModule").stream().anyMatch(l -> l.msg.equals("set example property: family")));
	}
}
