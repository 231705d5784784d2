// Stand-in for the Titanium SDK's KrollExternalModule (no registry serves the SDK): a native
// module's bootstrap, which the runtime runs when it starts.
package org.appcelerator.kroll;

public interface KrollExternalModule
{
	void bootstrap();
}
