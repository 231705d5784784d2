// Stand-in for the Titanium SDK's TiUIView (no registry serves the SDK): a proxy's native view and
// the layout params that ask it to fill its parent.
package org.appcelerator.titanium.view;

import android.view.View;

import org.appcelerator.titanium.proxy.TiViewProxy;

public class TiUIView
{
	public static class LayoutParams
	{
		public boolean autoFillsWidth;
		public boolean autoFillsHeight;
	}

	protected TiViewProxy proxy;
	private final LayoutParams layoutParams = new LayoutParams();
	private View nativeView;

	public TiUIView(TiViewProxy proxy)
	{
		this.proxy = proxy;
	}

	public LayoutParams getLayoutParams()
	{
		return layoutParams;
	}

	protected void setNativeView(View view)
	{
		nativeView = view;
	}

	public View getNativeView()
	{
		return nativeView;
	}
}
