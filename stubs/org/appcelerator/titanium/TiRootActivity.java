// Stand-in for the Titanium SDK's TiRootActivity (no registry serves the SDK): the launch activity,
// which has the application verify its custom modules, as Titanium's does, and hands the results of
// the activities that it starts to their handlers.
package org.appcelerator.titanium;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import org.appcelerator.titanium.util.TiActivityResultHandler;

public class TiRootActivity extends Activity implements TiActivitySupport
{
	private final SparseArray<TiActivityResultHandler> resultHandlers = new SparseArray<>();
	private int lastResultCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((TiApplication) getApplication()).verifyCustomModules(this);
	}

	@Override
	public int getUniqueResultCode()
	{
		return ++lastResultCode;
	}

	@Override
	public void launchActivityForResult(Intent intent, int code, TiActivityResultHandler resultHandler)
	{
		resultHandlers.put(code, resultHandler);
		try {
			startActivityForResult(intent, code);
		} catch (ActivityNotFoundException e) {
			resultHandlers.remove(code);
			resultHandler.onError(this, code, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		TiActivityResultHandler resultHandler = resultHandlers.get(requestCode);
		if (resultHandler != null) {
			resultHandlers.remove(requestCode);
			resultHandler.onResult(this, requestCode, resultCode, data);
		}
	}
}
