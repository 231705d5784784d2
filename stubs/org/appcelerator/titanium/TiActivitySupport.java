// Stand-in for the Titanium SDK's TiActivitySupport (no registry serves the SDK): an activity that
// starts another for a result and hands that result to the handler given with it.
package org.appcelerator.titanium;

import android.content.Intent;

import org.appcelerator.titanium.util.TiActivityResultHandler;

public interface TiActivitySupport
{
	int getUniqueResultCode();

	void launchActivityForResult(Intent intent, int code, TiActivityResultHandler resultHandler);
}
