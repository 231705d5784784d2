/*
 * Exposes a native module named Tmm to JavaScript through Kroll annotations: one callable method
 * and one property, each returning the fixed string "hello world". The static onAppCreate hook is
 * called from the application's onCreate. None of these members changes state.
 */
package com.obmebex.sw.module;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

// Main entry point of the module.
@Kroll.module(name="Tmm", id="com.obmebex.sw.module")
public class TmmModule extends KrollModule
{
    // Standard debugging variables
    private static final String LCAT = "TmmModule";
    /**
     * Copies the framework's debug-logging flag once, when the class is loaded.
     */
    private static final boolean DBG = TiConfig.LOGD;

    /**
     * Only logs; it keeps no reference to app.
     */
    public static void onAppCreate(TiApplication app)
    {
        Log.d(LCAT, "inside onAppCreate");
    }

    public TmmModule()
    {
        super();
    }

    // Methods
    @Kroll.method
    public String example()
    {
        Log.d(LCAT, "example called");
        // Returns the same constant on every call.
        return "hello world";
    }

    // Properties
    @Kroll.getProperty
    public String getExampleProp()
    {
        Log.d(LCAT, "get example property");
        // Returns the constant no matter what the setter was given, because no value is kept.
        return "hello world";
    }

    @Kroll.setProperty
    public void setExampleProp(String value) {
        // The value is only logged and then discarded, so a later read still gives "hello world".
        Log.d(LCAT, "set example property: " + value);
    }
}
