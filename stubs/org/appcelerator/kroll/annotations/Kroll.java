// Stand-in for the Titanium SDK's Kroll annotations (no registry serves the SDK), which mark what
// the generated JavaScript bindings expose.
package org.appcelerator.kroll.annotations;

public @interface Kroll
{
	@interface module
	{
		String name();
		String id();
	}

	@interface proxy
	{
		Class<?> creatableInModule();
	}

	@interface method
	{
	}

	@interface getProperty
	{
	}

	@interface setProperty
	{
	}
}
