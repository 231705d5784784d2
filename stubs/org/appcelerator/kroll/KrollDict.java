// Stand-in for the Titanium SDK's KrollDict (no registry serves the SDK): a JavaScript object's properties.
package org.appcelerator.kroll;

import java.util.HashMap;

public class KrollDict extends HashMap<String, Object>
{
}
