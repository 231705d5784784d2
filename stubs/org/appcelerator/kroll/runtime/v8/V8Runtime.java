// Stand-in for the Titanium SDK's V8Runtime (no registry serves the SDK, nor its V8 engine): no
// JavaScript runs; starting it bootstraps each external module, in the order they were added.
package org.appcelerator.kroll.runtime.v8;

import java.util.LinkedHashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollRuntime;

public final class V8Runtime extends KrollRuntime
{
	private final Map<String, Class<? extends KrollExternalModule>> externalModules = new LinkedHashMap<>();

	public void addExternalModule(String libName, Class<? extends KrollExternalModule> moduleClass)
	{
		externalModules.put(libName, moduleClass);
	}

	@Override
	protected void doInit()
	{
		for (Class<? extends KrollExternalModule> moduleClass : externalModules.values()) {
			try {
				moduleClass.getDeclaredConstructor().newInstance().bootstrap();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot bootstrap " + moduleClass.getName(), e);
			}
		}
	}
}
