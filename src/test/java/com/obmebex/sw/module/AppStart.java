package com.obmebex.sw.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obmebex.apseniorlinkfamilly.ApseniorlinkfamilyActivity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's example (README): Android starts the app under Robolectric, then this does,
 * through the methods that Titanium's JavaScript bindings call, what the app's JavaScript would.
 * Run with: mvn test -Dtest=AppStart [-Durl=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	static Activity launch()
	{
		return Robolectric.buildActivity(ApseniorlinkfamilyActivity.class).setup().get();
	}

	/** Creates the web view proxy as the bindings do: for an activity, with a creation dict. */
	static ExampleProxy createProxy(Activity activity, String message)
	{
		ExampleProxy proxy = new ExampleProxy();
		proxy.setActivity(activity);
		KrollDict options = new KrollDict();
		options.put("message", message);
		proxy.handleCreationDict(options);
		return proxy;
	}

	static WebView webViewOf(ExampleProxy proxy)
	{
		return (WebView) ((FrameLayout) proxy.getOrCreateView().getNativeView()).getChildAt(0);
	}

	@Test
	public void start()
	{
		Activity activity = launch();
		TmmModule tmm = new TmmModule();
		String answer = tmm.example();
		tmm.setExampleProp(tmm.getExampleProp());

		ExampleProxy web = createProxy(activity, "family portal");
		activity.setContentView(web.getOrCreateView().getNativeView());
		web.setLoginPwd("_username=family@mail.example&_password=family");
		web.setHtmlError("The page could not be loaded.");
		web.setBlackList(new String[] {"blocked.example"});
		web.setBlackListError("This site is blocked.");
		web.setWhiteListError("This site is not allowed.");
		String url = System.getProperty("url", ((TiApplication) activity.getApplication()).getAppInfo().getUrl());
		web.loadUrl(url);

		System.out.println("example(): " + answer);
		System.out.println("loaded URL: " + shadowOf(webViewOf(web)).getLastLoadedUrl());
	}
}
