// Stand-in for the Titanium SDK's TiViewProxy and the KrollProxy part it inherits (no registry
// serves the SDK): the activity a proxy is created for, its view made once through createView,
// its creation dict, and event listeners as JavaScript's addEventListener adds them.
package org.appcelerator.titanium.proxy;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.view.TiUIView;

public abstract class TiViewProxy
{
	private Activity activity;
	private TiUIView view;
	private final Map<String, List<Consumer<Object>>> listeners = new HashMap<>();

	public abstract TiUIView createView(Activity activity);

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public TiUIView getOrCreateView()
	{
		if (view == null) {
			view = createView(activity);
		}
		return view;
	}

	public void handleCreationDict(KrollDict options)
	{
	}

	public void addEventListener(String event, Consumer<Object> listener)
	{
		listeners.computeIfAbsent(event, k -> new ArrayList<>()).add(listener);
	}

	public boolean hasListeners(String event)
	{
		return listeners.containsKey(event);
	}

	public boolean fireEvent(String event, Object data)
	{
		List<Consumer<Object>> called = listeners.getOrDefault(event, List.of());
		for (Consumer<Object> listener : called) {
			listener.accept(data);
		}
		return !called.isEmpty();
	}
}
