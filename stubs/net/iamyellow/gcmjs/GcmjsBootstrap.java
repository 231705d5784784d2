// Stand-in for the gcmjs push-notification module's bootstrap (no registry serves the module): its
// native part cannot be had, so bootstrapping it only logs.
package net.iamyellow.gcmjs;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.common.Log;

public class GcmjsBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
		Log.d("GcmjsBootstrap", "gcmjs bootstrapped");
	}
}
