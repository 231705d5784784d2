// Stand-in for the Titanium SDK's TiActivityResultHandler (no registry serves the SDK): what a
// TiActivitySupport calls with the result of an activity that it started, or when it could not start it.
package org.appcelerator.titanium.util;

import android.app.Activity;
import android.content.Intent;

public interface TiActivityResultHandler
{
	void onResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onError(Activity activity, int requestCode, Exception e);
}
