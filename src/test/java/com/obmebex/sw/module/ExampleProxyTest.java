/*
 * Drives ExampleProxy under Robolectric through the calls the JavaScript bindings make, and checks
 * what reaches the WebView, the activity, the log and the files. Each test starts from a freshly
 * launched activity and proxy built by the @Before method. Links are fed straight to the WebView's
 * client and chrome client, and their effects are read back from Robolectric shadows and from
 * RecordingWebView, which the @Config registers in place of the stock WebView shadow. Work posted
 * to the main looper only shows once idle() has run it.
 */
package com.obmebex.sw.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.IntUnaryOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleProxyTest.RecordingWebView.class)
public class ExampleProxyTest
{
	/** Records the WebView calls that Robolectric's shadow does not: postUrl, zoom and page moves. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView
	{
		/**
		 * postedUrl and postedData keep only the most recent postUrl call, so a test that wants to
		 * see a later post must clear postedUrl first.
		 */
		String postedUrl;
		byte[] postedData;
		/**
		 * Counts 1.25-times steps above the starting scale; it never goes below 0.
		 */
		int zoom;
		/**
		 * Zoom calls whose change is still waiting on the main looper.
		 */
		int pendingZooms;
		final List<String> pageMoves = new ArrayList<>();

		@Implementation
		protected void postUrl(String url, byte[] postData)
		{
			postedUrl = url;
			postedData = postData;
		}

		/** As on a device, the scale changes once the looper has run, not at the call; each step is 1.25 times. */
		private boolean zoomLater(IntUnaryOperator change)
		{
			// A caller that loops while canZoomOut is true never sees the scale fall before the
			// looper runs, so the hundredth waiting call fails the test instead of looping
			// forever.
			assertTrue("zoomed 100 times on a scale that had not changed yet", ++pendingZooms < 100);
			new Handler(Looper.getMainLooper()).post(() -> {
				// Clamping at 0 makes canZoomOut turn false once the scale is back at its start.
				zoom = Math.max(0, change.applyAsInt(zoom));
				pendingZooms--;
			});
			return true;
		}

		@Implementation
		protected boolean zoomIn()
		{
			return zoomLater(z -> z + 1);
		}

		@Implementation
		protected boolean zoomOut()
		{
			return zoomLater(z -> z - 1);
		}

		@Implementation
		protected void zoomBy(float factor)
		{
			// Converts the factor into whole 1.25 steps, for example zoomBy(1.5625) gives
			// log(1.5625)/log(1.25) = 2, so the scale rises by two steps and zoomBy(0.64) lowers
			// it by two.
			zoomLater(z -> z + Math.round((float) (Math.log(factor) / Math.log(1.25))));
		}

		@Implementation
		protected boolean canZoomOut()
		{
			return zoom > 0;
		}

		@Implementation
		protected boolean pageUp(boolean top)
		{
			// List.add returns true, so pageUp reports that the page moved, and pageDown does the
			// same.
			return pageMoves.add("up");
		}

		@Implementation
		protected boolean pageDown(boolean bottom)
		{
			return pageMoves.add("down");
		}
	}

	/**
	 * Prefix of the viewer URL for PDFs; loadUrlRewritesDocumentsAndLogsIn shows the document URL
	 * follows it as Base64, query included.
	 */
	private static final String PDF_VIEWER = "http://docs.example/pdf/viewer.html?file=http://docs.example/pdf/recoverB64.php?";
	/**
	 * Prefix for office documents such as .pptx and .docx; the document URL follows it unencoded.
	 */
	private static final String DOC_VIEWER = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

	private Activity activity;
	private ExampleProxy proxy;
	private WebView webView;
	private RecordingWebView recorded;

	@Before
	public void createProxy()
	{
		activity = AppStart.launch();
		proxy = AppStart.createProxy(activity, "hello family");
		webView = AppStart.webViewOf(proxy);
		recorded = Shadow.extract(webView);
		// The login and error strings are set here so that tests can match posted data and error
		// pages against them.
		proxy.setLoginPwd("_username=family@mail.example&_password=family");
		proxy.setHtmlError("Load failed");
		proxy.setBlackListError("Blocked:");
		proxy.setWhiteListError("Not allowed:");
	}

	private boolean linkTo(String url)
	{
		// True means the proxy dealt with the link itself (a rewritten load, an error page or an
		// outside app); false leaves the load to the WebView.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private WebChromeClient chrome()
	{
		return shadowOf(webView).getWebChromeClient();
	}

	private static void idle()
	{
		// Runs what is queued on the main looper, such as waiting zoom changes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastPage()
	{
		// Error pages reach the WebView through loadData, so their HTML is read from the last
		// loadData call.
		return shadowOf(webView).getLastLoadData().data;
	}

	@Test
	public void createsTheWebViewFromTheCreationDict()
	{
		proxy.printMessage("printed");

		assertTrue(ShadowLog.getLogsForTag("ExampleProxy").stream().anyMatch(l -> l.msg.equals("example created with message: hello family")));
		assertTrue(ShadowLog.getLogsForTag("ExampleProxy").stream().anyMatch(l -> l.msg.equals("printing message: printed")));
		FrameLayout square = (FrameLayout) proxy.getOrCreateView().getNativeView();
		assertSame(proxy.getOrCreateView(), proxy.getView());
		// The square holds the WebView at index 0, as AppStart.webViewOf expects, and a TextView
		// at index 1.
		assertTrue(square.getChildAt(1) instanceof TextView);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void loadUrlRewritesDocumentsAndLogsIn()
	{
		proxy.loadUrl("https://family.example/home");
		assertEquals("https://family.example/home", shadowOf(webView).getLastLoadedUrl());

		proxy.loadUrl("https://family.example/a.pdf?v=2");
		String loaded = shadowOf(webView).getLastLoadedUrl();
		assertTrue(loaded.startsWith(PDF_VIEWER));
		assertEquals("https://family.example/a.pdf?v=2", new String(Base64.decode(loaded.substring(PDF_VIEWER.length()), Base64.DEFAULT)));

		proxy.loadUrl("https://family.example/b.pptx");
		assertEquals(DOC_VIEWER + "https://family.example/b.pptx", shadowOf(webView).getLastLoadedUrl());

		// about:blank does not replace the last loaded URL, which stays the document viewer one.
		proxy.loadUrl("about:blank");
		assertEquals(DOC_VIEWER + "https://family.example/b.pptx", shadowOf(webView).getLastLoadedUrl());

		// The tmm.fl.tmm prefix turns a load into a POST of the login string to the rest of the
		// URL plus /login.
		proxy.loadUrl("tmm.fl.tmmhttps://login.example");
		assertEquals("https://login.example/login", recorded.postedUrl);
		assertArrayEquals("_username=family@mail.example&_password=family".getBytes(), recorded.postedData);
	}

	@Test
	public void movesAboutThePage()
	{
		proxy.zoomIn();
		proxy.zoomIn();
		// Zoom changes apply only when the looper runs, so each check follows idle(): 2 after two
		// zoomIn, 1 after zoomOut, 2 again, then 0 after zoomOne.
		idle();
		assertEquals(2, recorded.zoom);
		proxy.zoomOut();
		idle();
		assertEquals(1, recorded.zoom);
		proxy.zoomIn();
		idle();
		proxy.zoomOne();
		idle();
		assertEquals(0, recorded.zoom);
		proxy.pageUp();
		proxy.pageDown();
		assertEquals(List.of("up", "down"), recorded.pageMoves);
		proxy.reload();
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		// With no history, neither call reaches the WebView; after two entries are pushed, each
		// reaches it exactly once.
		proxy.goBack();
		proxy.goForward();
		assertEquals(0, shadowOf(webView).getGoBackInvocations());
		assertEquals(0, shadowOf(webView).getGoForwardInvocations());
		shadowOf(webView).pushEntryToHistory("https://family.example/1");
		shadowOf(webView).pushEntryToHistory("https://family.example/2");
		proxy.goBack();
		proxy.goForward();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals(1, shadowOf(webView).getGoForwardInvocations());

		proxy.loadUrl("https://family.example/home");
		assertEquals(webView.getTitle(), proxy.getTitle());
		proxy.myDestroy();
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	@Test
	public void blackListShowsAnErrorPageWithTheEscapedLink()
	{
		proxy.setBlackList(new String[] {"casino.example"});

		// A blacklisted host gives a page with the blacklist error, a line break and the link with
		// & and angle brackets HTML-escaped.
		assertTrue(linkTo("https://casino.example/?a=1&b=<2>"));
		assertTrue(lastPage().contains("Blocked:<br>https://casino.example/?a=1&amp;b=&lt;2&gt;"));
		// A host not on the blacklist is still handled: the proxy loads the URL itself and returns
		// true.
		assertTrue(linkTo("https://family.example/ok"));
		assertEquals("https://family.example/ok", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void whiteListIsDownloadedAndOnlyItsSitesAreAllowed() throws Exception
	{
		// Port 0 lets the system choose a free port; the list has one host per line.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/white.txt", exchange -> {
			byte[] body = "family.example\nschool.example\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			proxy.setWhiteList("http://127.0.0.1:" + server.getAddress().getPort() + "/white.txt");
			// AsyncTask's serial executor runs tasks one at a time in order, so once this empty
			// task finishes, anything queued before it has finished too; idle() then runs what
			// those tasks posted back.
			FutureTask<Void> after = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(after);
			after.get(10, TimeUnit.SECONDS);
			idle();
		} finally {
			// Stopping in finally frees the port even when the wait times out.
			server.stop(0);
		}

		// A listed host returns false, so the WebView loads it as usual.
		assertFalse(linkTo("https://school.example/news"));
		assertTrue(linkTo("https://games.example/"));
		assertTrue(lastPage().contains("Not allowed:<br>https://games.example/"));
		// The whitelist is checked against the host alone, so a listed name in the query does not
		// allow the link.
		assertTrue(linkTo("https://games.example/?from=family.example"));
		assertTrue(lastPage().contains("Not allowed:<br>https://games.example/?from=family.example"));
	}

	@Test
	public void linksAreRewrittenOpenedOutsideOrLoggedIn()
	{
		// YouTube links open in an outside app through ACTION_VIEW rather than in the WebView.
		assertTrue(linkTo("https://www.youtube.com/watch?v=1"));
		Intent external = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("https://www.youtube.com/watch?v=1", external.getDataString());

		// youtube.com only in the query does not count, so no activity starts and the WebView
		// loads the link.
		assertTrue(linkTo("https://games.example/?v=youtube.com"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("https://games.example/?v=youtube.com", shadowOf(webView).getLastLoadedUrl());

		assertTrue(linkTo("https://family.example/c.docx"));
		assertEquals(DOC_VIEWER + "https://family.example/c.docx", shadowOf(webView).getLastLoadedUrl());
		assertTrue(linkTo("https://family.example/d.pdf"));
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(PDF_VIEWER));

		proxy.loadUrl("tmm.fl.tmmhttps://login.example");
		// Cleared so that the following checks see only posts that the links themselves cause.
		recorded.postedUrl = null;
		// A prefixed link to a host other than the one logged in to is handled but posts nothing;
		// the logged-in host gets the login POST again.
		assertTrue(linkTo("tmm.fl.tmmhttps://other.example"));
		assertNull(recorded.postedUrl);
		assertTrue(linkTo("tmm.fl.tmmhttps://login.example"));
		assertEquals("https://login.example/login", recorded.postedUrl);
	}

	@Test
	public void loadErrorShowsTheErrorPage()
	{
		shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://gone.example/");
		// The load error page wraps the HTML error text in a paragraph.
		assertTrue(lastPage().contains("<p>Load failed</p>"));
	}

	@Test
	public void fileChooserOffersThePickerAndTheCameraAndAnswersThePage() throws Exception
	{
		// As on a device, the public Pictures folder lies in external storage (Robolectric keeps them apart)
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Moving external storage to the parent of Pictures lets the proxy's photo file land where
		// the test lists it.
		ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
		List<Uri[]> answers = new ArrayList<>();
		assertTrue(chrome().onShowFileChooser(webView, answers::add, null));

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent chooser = started.intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to a content URI, which the query below resolves to the file that was
		// created in Pictures.
		assertEquals("content", photo.getScheme());
		try (Cursor served = activity.getContentResolver().query(photo, null, null, null, null)) {
			assertTrue(served.moveToFirst());
			assertEquals(pictures.listFiles()[0].getName(), served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		}

		// An OK result with no data answers with the camera photo's URI; a result that carries
		// data answers with that URI instead.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		chrome().onShowFileChooser(webView, answers::add, null);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		// Each chooser answers the page exactly once, so two choosers give two answers.
		assertEquals(2, answers.size());
		assertArrayEquals(new Uri[] {photo}, answers.get(0));
		assertArrayEquals(new Uri[] {picked}, answers.get(1));
	}

	@Test
	public void popUpWindowOpensItsLinksInTheBrowser()
	{
		WebView.WebViewTransport transport = webView.new WebViewTransport();
		// The WebView created for the pop-up is handed back through the transport inside this
		// message.
		Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);

		assertTrue(chrome().onCreateWindow(webView, false, true, resultMsg));
		WebView popUp = transport.getWebView();
		// Links inside the pop-up open in the outside browser and are reported as handled.
		assertTrue(shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "https://news.example/"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://news.example/", browser.getDataString());
	}

	@Test
	public void pageDialogsAreCancelledAndPromptsHandedOn()
	{
		// Results made with a null receiver let cancel() be recorded by the shadow without
		// reaching a real page.
		JsResult alert = new JsResult(null);
		JsResult confirm = new JsResult(null);
		JsPromptResult prompt = new JsPromptResult(null);

		assertTrue(chrome().onJsAlert(webView, "https://family.example/", "hi", alert));
		assertTrue(chrome().onJsConfirm(webView, "https://family.example/", "sure?", confirm));
		// Alerts and confirms are cancelled and reported handled; prompts return false and stay
		// untouched, so the WebView's own handling runs.
		assertFalse(chrome().onJsPrompt(webView, "https://family.example/", "name?", "", prompt));
		assertTrue(((ShadowJsResult) Shadow.extract(alert)).wasCancelled());
		assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
		assertFalse(((ShadowJsResult) Shadow.extract(prompt)).wasCancelled());
	}

	@Test
	public void fullscreenVideoIsShownAndHiddenWithEvents()
	{
		List<String> events = new ArrayList<>();
		proxy.addEventListener("onShowCustomView", data -> events.add("show"));
		proxy.addEventListener("onHideCustomView", data -> events.add("hide"));
		View video = new View(activity);
		List<String> hidden = new ArrayList<>();

		chrome().onShowCustomView(video, () -> hidden.add("video"));
		assertSame(webView, video.getParent());
		// While one video is shown, a second is refused at once: its hide callback runs
		// immediately and the first video stays.
		chrome().onShowCustomView(new View(activity), () -> hidden.add("second"));
		assertEquals(List.of("second"), hidden);

		// Hiding detaches the first video and runs its callback; the refused video fired no event,
		// so only one show and one hide arrive.
		chrome().onHideCustomView();
		assertNull(video.getParent());
		assertEquals(List.of("second", "video"), hidden);
		assertEquals(List.of("show", "hide"), events);
	}

	@Test
	public void serialNumberTakesTheFirstPropertySet()
	{
		// Each property that is set overrides those set before it: ril.serialnumber, then
		// sys.serialnumber, ro.boot.serialno, ro.serialno, and Build.SERIAL last; with all five
		// set the result is RIL1.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "BUILD1");
		assertEquals("BUILD1", proxy.getSerialNumber());
		SystemProperties.set("ro.serialno", "RO1");
		assertEquals("RO1", proxy.getSerialNumber());
		SystemProperties.set("ro.boot.serialno", "BOOT1");
		assertEquals("BOOT1", proxy.getSerialNumber());
		SystemProperties.set("sys.serialnumber", "SYS1");
		assertEquals("SYS1", proxy.getSerialNumber());
		SystemProperties.set("ril.serialnumber", "RIL1");
		assertEquals("RIL1", proxy.getSerialNumber());
	}

	@Test
	public void webLogAppendsDatedLinesInTheAppsOwnFilesWhenItsFolderExists() throws Exception
	{
		File folder = new File(activity.getFilesDir(), "com.obmebex.sw.apsl");
		// The log is written only when this folder under the app's files directory already exists,
		// so the test creates it first.
		assertTrue(folder.mkdirs());

		shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timed out", "https://slow.example/");
		String log = new String(Files.readAllBytes(new File(folder, "log_web.txt").toPath()), StandardCharsets.UTF_8);
		// Each entry is a date, a semicolon, the error description, a slash and the URL, ending in
		// a newline; (?s) lets the trailing .* cross any later lines.
		assertTrue(log.matches("(?s)date:[^;\n]+;timed out / https://slow.example/\n.*"));
	}
}
