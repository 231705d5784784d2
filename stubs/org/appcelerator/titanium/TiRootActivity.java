// Stand-in for the Titanium SDK's TiRootActivity (no registry serves the SDK): the launch activity,
// which has the application verify its custom modules, as Titanium's does.
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

public class TiRootActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((TiApplication) getApplication()).verifyCustomModules(this);
	}
}
