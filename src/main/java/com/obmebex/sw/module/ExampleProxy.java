/*
 * Exposes a WebView to Titanium JavaScript as a view proxy that can log in to a host, filter
 * navigation against a substring blacklist and a downloaded host whitelist, and route PDF and
 * office documents to web viewers. Calls from JavaScript land on the proxy, which passes the
 * stored activity to the inner view so each WebView call is posted to the UI thread. The inner
 * view holds the filter lists, error texts and login data that the proxy's setters fill, and its
 * WebViewClient reads them on every navigation. A WebView subclass attaches a bearer token to
 * loads and posts when credentials are set, and writes most calls to an appended log file. The
 * view's loadUrl must be given a login URL before link navigation to one can post again, since it
 * records the login host.
 */
package com.obmebex.sw.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiActivitySupport;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiActivityResultHandler;
import org.appcelerator.titanium.view.TiUIView;

@Kroll.proxy(creatableInModule=TmmModule.class)
public class ExampleProxy extends TiViewProxy {

	// Standard Debugging variables
	private static final String TAG = "ExampleProxy";
	/**
	 * Set only in createView; every proxy method below hands it to the view, and myUserLog writes
	 * under its files directory, so both depend on the view having been created.
	 */
	private Activity myActivity;

	/**
	 * Same object createView returns; getView reaches it through getOrCreateView instead of this
	 * field.
	 */
	TiUIView view = null;

	/**
	 * Returns the first of four system properties whose value is not "unknown", calling the hidden
	 * SystemProperties.get(key, default) through reflection with "unknown" as the default, and
	 * falls back to Build.SERIAL when all four give it. Any exception, such as the class or method
	 * being unavailable, is swallowed and whatever was read so far is returned, which is null if
	 * the first lookup failed.
	 */
	public static String getManufacturerSerialNumber() {
		String serialnum = null;
		try {
			Class<?> c =Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class );
			serialnum = (String) ( get.invoke(c, "ril.serialnumber", "unknown" ) );
			if ( "unknown".equals(serialnum) ) {
				serialnum = (String) ( get.invoke(c, "sys.serialnumber", "unknown" ) );
			}
			if ( "unknown".equals(serialnum) ) {
				serialnum = (String) ( get.invoke(c, "ro.boot.serialno", "unknown" ) );
			}
			if ( "unknown".equals(serialnum) ) {
				serialnum = (String) ( get.invoke(c, "ro.serialno", "unknown" ) );
			}
			if ( "unknown".equals(serialnum) ) {
				serialnum = Build.SERIAL;
			}
		} catch (Exception ignored) {
		}
		return serialnum;
	}

	/**
	 * Appends one line of the form date:<short date and time>;<text> to a log file in the
	 * activity's files directory, opening and closing the file on each call. If the file can't be
	 * opened, for example because its subdirectory is absent, the error is printed and logged and
	 * the text is dropped; myActivity must already be set.
	 */
	private void myUserLog(String txt) {
		PrintWriter ffile;
		Date myNow = new Date();
		try {
			ffile = new PrintWriter(new FileOutputStream(new File(myActivity.getFilesDir(), "com.obmebex.sw.apsl/log_web.txt"), true));
			ffile.print("date:");
			ffile.print(SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(myNow));
			ffile.print(";");
			ffile.println(txt);
			ffile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "ERROR "+e.getLocalizedMessage());
		}
	}

	/**
	 * The cast holds because createView is the one place this proxy builds a view.
	 */
	protected ExampleView getView() {
		return (ExampleView) getOrCreateView();
	}

	/**
	 * Stores the activity before building the view, so proxy methods that run after the view
	 * exists can post work to its UI thread.
	 */
	public TiUIView createView(Activity activity)
	{
		// Keep the activity used to run view calls on the UI thread

		myActivity = activity;
		// The ExampleView constructor builds the WebView, its two clients and its settings, and
		// installs them as this view's native view.
		view = new ExampleView(this);

		// The proxy is used to get methods and properties
		// The view is used for the UI items and events
		view.getLayoutParams().autoFillsHeight = true;
		// With both flags set, Titanium stretches the view over the full width and height of its
		// parent.
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	/**
	 * Runs the base handling first so the creation properties are applied; the message option is
	 * only logged.
	 */
	@Override
	public void handleCreationDict(KrollDict options)
	{
		super.handleCreationDict(options);

		if (options.containsKey("message")) {
			Log.d(TAG, "example created with message: " + options.get("message"));
		}
	}

	@Kroll.method
	public void printMessage(String message)
	{
		Log.d(TAG, "printing message: " + message );
	}

	/**
	 * getView() is evaluated before the myActivity argument, so a first call that creates the view
	 * here also has myActivity set by the time it is passed.
	 */
	@Kroll.method
	public void loadUrl(String url) {
		getView().loadUrl(url, myActivity);
	}

	@Kroll.method
	public void zoomIn() {
		Log.d(TAG, "proxy zoom in called");
		getView().zoomIn(myActivity);
	}
	
	@Kroll.method
	public void zoomOne() {
		Log.d(TAG, "proxy zoom in called");
		getView().zoomOne(myActivity);
	}

	@Kroll.method
	public void zoomOut() {
		Log.d(TAG, "proxy zoom out called");
		getView().zoomOut(myActivity);
	}

	@Kroll.method
	public void pageDown() {
		getView().pageDown(myActivity);
	}

	@Kroll.method
	public void pageUp() {
		getView().pageUp(myActivity);
	}

	@Kroll.method
	public void reload() {
		getView().reload(myActivity);
	}

	@Kroll.method
	public void goBack() {
		getView().goBack(myActivity);
	}

	@Kroll.method
	public void goForward() {
		getView().goForward(myActivity);
	}

	@Kroll.method
	public String getTitle() {
		return getView().getTitle();
	}

	@Kroll.method
	protected void myDestroy() {
		getView().myDestroy(myActivity);
	}

	/**
	 * Each entry is matched as a plain substring anywhere in a navigated URL, not as a host.
	 */
	@Kroll.setProperty
	protected void setBlackList(String[] blackList) {
		getView().setBlackList(blackList);
	}

	@Kroll.setProperty
	protected void setBlackListError(String blackListError) {
		getView().setBlackListError(blackListError);
	}

	/**
	 * Treats the argument as a URL to download, not as a list: a background task fetches it and
	 * each line of the response becomes one allowed site. The setter returns at once, so until the
	 * download ends the previous whitelist stays in force, or none if this is the first one.
	 */
	@Kroll.setProperty
	protected void setWhiteList(String whiteListUrl) {
		// Started with the view and the list URL as its two parameters; it reads them back by
		// position in doInBackground.
		class MyTask extends AsyncTask<Object, Void, String[]> {

			private ExampleView view;
			private String url;
			InputStream input = null;
			HttpURLConnection connection = null;
			List<String> sites = new ArrayList<String>();

			@Override
			protected String[] doInBackground(Object... params) {
				// params[0] is the view and params[1] the list URL, in the order execute passes
				// them below.
				this.view = (ExampleView) params[0];
				this.url = (String) params[1];

				// Any failure, whether a bad URL, a network error or a read error, yields an empty
				// array instead of an exception.
				try {
					URL realurl = new URL ( url );
					connection = (HttpURLConnection) realurl.openConnection();
					connection.connect();
					input = connection.getInputStream();
					// Lines are decoded as UTF-8 and kept as they are, so each one must match a
					// host exactly as written or as its suffix after a dot.
					BufferedReader br = new BufferedReader(new InputStreamReader(input, "UTF-8" ));       
					String line = null;
					// Read Server Response
					while((line = br.readLine()) != null) {
						sites.add(line);
					}
					String[] result = new String[sites.size()];
					return sites.toArray(result);
				} catch(Exception e){
					return new String[0];
				} finally {
					// The connection is released on both the success and the failure path.
					if (connection != null) connection.disconnect();
				}
			}

			/**
			 * Runs on the UI thread after doInBackground; an empty result, from a failed download
			 * or an empty file, leaves the current whitelist untouched instead of clearing it.
			 */
			@Override
			protected void onPostExecute(String[] result) {
				if( result.length > 0 )
					view.setWhiteList( result );
			}
		}
		// A new task is made per call, since an AsyncTask can be executed only once.
		MyTask doit = new MyTask();
		doit.execute(getView(), whiteListUrl);
	}

	@Kroll.setProperty
	protected void setWhiteListError(String whiteListError) {
		getView().setWhiteListError(whiteListError);
	}

	@Kroll.setProperty
	protected void setHtmlError(String htString) {
		getView().setHtmlError(htString);
	}

	/**
	 * The value becomes the raw POST body of the login request, which WebView sends as form data,
	 * so it must already be in key=value form.
	 */
	@Kroll.setProperty
	protected void setLoginPwd(String loginPwd) {
		getView().setLoginPwd(loginPwd);
	}

	/**
	 * Read-only property backed by the static lookup above; it may be null when that lookup fails
	 * before reading any value.
	 */
	@Kroll.getProperty
	protected String getSerialNumber( ) {
		return getManufacturerSerialNumber();
	}

	/**
	 * Owns the native views and the browsing state: the WebView and a centered TextView stacked in
	 * one FrameLayout, the filter lists and error texts set through the proxy, the login data, and
	 * the full-screen view a page may show.
	 */
	private class ExampleView extends TiUIView {
		static final String CFN_API_URL = "/login";    
		static final String CFN_LOGIN = "_username=user@mail.example&_password=PASSWORD_PLACEHOLDER";    
		/**
		 * Marker that turns a URL into a login request: what follows the marker, plus CFN_API_URL,
		 * is the address posted to.
		 */
		static final String CFN_KEY = "tmm.fl.tmm";    
	    private MyWebView webView;
	    private WebChromeClient chromeClient;
	    private TextView textView;
	    private View mCustomView;
		private String loginPwd;
		/**
		 * Host of the last login target loaded through loadUrl; link navigation to a marker URL
		 * posts the login again only when its target has this host.
		 */
		private String loginHost;
		private String whiteListError;
		private String htmlError;
		/**
		 * Hosts whose pages and subdomains may load; null means the whitelist check is skipped.
		 */
		private String[] whiteList;
		private String blackListError;
		private String[] blackList;
        /**
         * Callback given with the current custom view, told when that view is removed.
         */
        private WebChromeClient.CustomViewCallback customViewCallback;

        // Whether the URL's host is the site or one of its subdomains
        private boolean isOnSite(String url, String site) {
        	// The dot prefix keeps lookalike hosts out: for site youtube.com, host m.youtube.com
        	// matches through the suffix ".youtube.com", while host notyoutube.com does not. A URL
        	// with no host, such as about:blank, never matches.
        	String host = Uri.parse(url).getHost();
        	return host != null && (host.equalsIgnoreCase(site) || host.toLowerCase().endsWith("." + site.toLowerCase()));
        }

        /**
         * True while a page's full-screen view is shown over the WebView.
         */
        public boolean inCustomView() {
        	return (mCustomView != null);
    	}

        /**
         * Goes through the chrome client so that removal, callback notification and the event all
         * run as when the page ends full screen itself.
         */
        public void hideCustomView() {
        	chromeClient.onHideCustomView();
        }

	    //CONSTRUCTOR
	    public ExampleView(TiViewProxy proxy) {
	    	super(proxy);
	        // The FrameLayout is the native view Titanium sizes; the WebView and TextView fill it
	        // in the order added, so the TextView is drawn on top.
	        FrameLayout square = new FrameLayout(proxy.getActivity());
	        //Create View
	        webView = new MyWebView(square.getContext());
	        textView = new TextView(square.getContext());
	        textView.setGravity(Gravity.CENTER);

	        // JavaScript is on for pages; the dialogs they open are handled by the chrome client
	        // further down.
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.setWebViewClient(new WebViewClient() {
	        	@Override
	    		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
					String credentials = ((MyWebView)view).getCredentials();
					String url = request.getUrl().toString();

					myUserLog("shouldInterceptRequest request method "+request.getMethod());
					Map<String, String> requestHeaders = request.getRequestHeaders();
					myUserLog("shouldInterceptRequest request headers "+requestHeaders);
					myUserLog("shouldInterceptRequest request "+request);

					if (url != null && url.length() > 10) {

					}

	        		if(credentials != null) {
						requestHeaders.put("Authorization", "Bearer " + credentials);
						myUserLog("shouldInterceptRequest credentials added "+credentials.substring(credentials.length() - 5));
					}
					myUserLog("shouldInterceptRequest request headers "+requestHeaders.keySet());
					WebResourceResponse result = super.shouldInterceptRequest(view, request);
					if (credentials != null && result != null) result.getResponseHeaders().put("Authorization", "Bearer " + credentials);

					return result;
	        	}
	        	// Decides each page navigation in order: the login marker, video sites sent out,
	        	// the blacklist, the whitelist, then document rewriting and a load with the token.
	        	// Returning true means the WebView doesn't load the URL itself; paths that want a
	        	// page load it with view.loadUrl so the rewritten URL and extra header take
	        	// effect.
	        	@Override
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
					myUserLog("shouldOverrideUrlLoading start "+url);

					if (!"about:blank".equals(url)) {
		        		// A URL carrying the marker is always consumed here; the login post
		        		// happens only when the URL begins with the marker and its target host
		        		// equals loginHost, set by an earlier call to loadUrl. Otherwise the
		        		// navigation is dropped with nothing loaded.
		        		if (url != null && url.contains(CFN_KEY)) {
		        			// Strips the marker's length from the front and appends CFN_API_URL,
		        			// so the marker followed by a scheme and host h gives h/login.
		        			String target = url.substring(CFN_KEY.length()) + CFN_API_URL;
		        			String targetHost = Uri.parse(target).getHost();
		        			if (url.startsWith(CFN_KEY) && targetHost != null && targetHost.equalsIgnoreCase(loginHost)) {
		    					webView.postUrl(target, loginPwd.getBytes());
		    					myUserLog("shouldOverrideUrlLoading cfn "+url);
		        			}
		    				return true;
		     			}
		        		// Any URL on these sites or their subdomains is handed to another app
		        		// through ACTION_VIEW, and the WebView stays on its page.
		        		if (url != null && (isOnSite(url, "youtube.com") || isOnSite(url, "youtube.fr"))) {
		    				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		    				myUserLog("shouldOverrideUrlLoading youtube "+url);
		    				return true;
		        		}
		        		// The blacklist is checked before the whitelist, so a blacklisted URL is
		        		// refused even on an allowed host.
		        		if (url != null && blackList != null) {
		        			for (int i=0; i < blackList.length; i++) {
		            			// The refused URL is HTML-escaped before it goes into the error
		            			// page, while the error text is inserted as given, so that text
		            			// may carry markup.
		            			if (url.contains(blackList[i])) {
		            				myUserLog(blackListError+url);
									String theError = "<html><head><style>div {margin-top: 100px;display: flex;}p {margin: auto;}body {margin: 0;font-family: 'Century Gothic', helvetica, arial, sans-serif;}div {background: #DCDAD5;}p {background: #F0623B;color: #fff;padding: 1em;border-radius: 10px;font-size: 1.5rem;}</style></head><body><div class='container'><p>"+blackListError+"<br>"+TextUtils.htmlEncode(url)+"</p></div></body></html>";
		        					view.loadData(theError, "text/html", null);
		        					myUserLog("shouldOverrideUrlLoading blackListError "+url);
		        					return true;
		            			}
		        			}
			        	}
		        		if (url != null && whiteList != null) {
		        			for (int i=0; i < whiteList.length; i++) {
		            			// A match returns false, which lets the WebView load the URL
		            			// itself, so whitelisted pages skip the document rewriting and
		            			// bearer header below; those apply to a non-null URL only when no
		            			// whitelist is set.
		            			if (isOnSite(url, whiteList[i])) {
		            				return false;
		            			}
		        			}
		    				// No entry matched, so the whitelist error page replaces the current
		    				// content; this is reached for any unmatched URL, including one with
		    				// no host.
		    				myUserLog(whiteListError+url);
							String theError = "<html><head><style>div {margin-top: 100px;display: flex;}p {margin: auto;}body {margin: 0;font-family: 'Century Gothic', helvetica, arial, sans-serif;}div {background: #DCDAD5;}p {background: #F0623B;color: #fff;padding: 1em;border-radius: 10px;font-size: 1.5rem;}</style></head><body><div class='container'><p>"+whiteListError+"<br>"+TextUtils.htmlEncode(url)+"</p></div></body></html>";
		        			view.loadData(theError, "text/html", null);
		        			myUserLog("shouldOverrideUrlLoading whiteListError "+url);
		        			return true;
			        	}
		        		// A URL ending in .pdf, or with .pdf followed by a query, is wrapped in
		        		// the viewer address with the whole original URL Base64-encoded as its
		        		// query; the startsWith test keeps an already wrapped URL from being
		        		// wrapped again when its own navigation comes back here.
		        		if ((url.endsWith(".pdf") || url.indexOf(".pdf?")!=-1) && !url.startsWith("http://docs.example/pdf/viewer.html?file=http://docs.example/pdf/recoverB64.php?")) {
		        			url = "http://docs.example/pdf/viewer.html?file=http://docs.example/pdf/recoverB64.php?" + 
		        					Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
		        		}
		        		// These tests follow the PDF rewrite without an else, unlike in loadUrl;
		        		// office files go to the Google Drive viewer with the original URL
		        		// appended unencoded.
		        		if ((url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".xls") || url.endsWith(".xlsx") ||
			        				url.endsWith(".pps") || url.endsWith(".ppsx") || url.endsWith(".ppt") || url.endsWith(".pptx")) &&
				        		!url.startsWith("https://drive.google.com/viewerng/viewer?embedded=true&url=")) {
		        			url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
		        		}

		        		// The token is read from the WebView that raised the event;
		        		// MyWebView.loadUrl(url, headers) puts the same header again, so it is set
		        		// either way.
		        		String credentials = ((MyWebView)view).getCredentials();
						myUserLog(url);
		        		if(credentials != null) {
		        			Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
		        		    additionalHttpHeaders.put("Authorization", "Bearer "+credentials);
							myUserLog("shouldOverrideUrlLoading credentials added "+credentials.substring(credentials.length()-5));
		        			view.loadUrl(url, additionalHttpHeaders);
		        		} else {
							myUserLog("shouldOverrideUrlLoading NO credentials added ");
		        			view.loadUrl(url);
		        		}
					}
					myUserLog("shouldOverrideUrlLoading end "+url);
					// Any other page was loaded above, rewritten where needed; about:blank goes on as it is
					return !"about:blank".equals(url);
				}
	            
	            // Older single-error callback; it replaces the page with the configured error
	            // text, which is inserted without escaping.
	            @Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        	myUserLog(description + " / " + failingUrl);
   					String theError = "<html><head><style>div {margin-top: 100px;display: flex;}p {margin: auto;}body {margin: 0;font-family: 'Century Gothic', helvetica, arial, sans-serif;}div {background: #DCDAD5;}p {background: #F0623B;color: #fff;padding: 1em;border-radius: 10px;font-size: 1.5rem;}</style></head><body><div class='container'><p>"+htmlError+"</p></div></body></html>";
        			view.loadData(theError, "text/html", null);
	            }

	        });
	        chromeClient = new WebChromeClient() {

    			// Builds a chooser for image files, offering the camera as an extra choice when a
    			// file for its photo could be made, and returns true so the WebView waits for
    			// filePathCallback. Success, cancel and error each answer that callback once,
    			// which the WebView needs before it can open another chooser.
    			@Override
				public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
					// Create the File where the photo should go
					File photoFile = null;
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
				        photoFile = createImageFile();
					} catch (IOException ex) {
						// Error occurred while creating the File
				        Log.e(TAG, "Image file creation failed", ex);
					}
					// Offer the camera only if the File was successfully created
					final Uri photoUri = photoFile == null ? null : FileProvider.getUriForFile(webView.getContext(),
							webView.getContext().getPackageName() + ".fileprovider", photoFile);
					// Without a target file the camera intent is dropped, not offered with nowhere
					// to save.
					if (photoFile != null) {
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						} else {
							takePictureIntent = null;
						}
					Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
					contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
					contentSelectionIntent.setType("image/*");

					Intent[] intentArray;
					if(takePictureIntent != null) {
						intentArray = new Intent[]{takePictureIntent};
					} else {
						intentArray = new Intent[0];
					}

					// The gallery intent is the chooser's main target and the camera intent, if
					// any, is listed beside it through EXTRA_INITIAL_INTENTS.
					Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
					chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
					chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

					// Requires the WebView's context to be a Titanium activity, which supplies a
					// request code and routes the result back to the handler.
					TiActivitySupport activitySupport = (TiActivitySupport) webView.getContext();
					activitySupport.launchActivityForResult(chooserIntent, activitySupport.getUniqueResultCode(), new TiActivityResultHandler() {
						@Override
						public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
							// A picked image comes in the data, a photo in the camera's file
							Uri picked = resultCode != Activity.RESULT_OK ? null : data != null && data.getData() != null ? data.getData() : photoUri;
							filePathCallback.onReceiveValue(picked == null ? null : new Uri[] { picked });
						}

						@Override
						public void onError(Activity activity, int requestCode, Exception e) {
							filePathCallback.onReceiveValue(null);
						}
					});
					return true;
				}

				// The name is img_ plus a timestamp to the second; createTempFile adds a unique
				// part before .jpg, so two captures in the same second still get separate files.
				// Files go to the shared public Pictures directory and are not removed here.
				private File createImageFile() throws IOException {
					// Create an image file name
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
					String imageFileName = "img_" + timeStamp + "_";
					File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
					return imageFile;
				}

    			// Gives a page's new-window request a child WebView attached inside this one,
    			// hands it back through the transport message, and then sends each navigation in
    			// that child to an external app instead of loading it.
    			@Override
	        	public boolean onCreateWindow(WebView view, boolean isDialog,
		                boolean isUserGesture, Message resultMsg) {
					WebView newWebView = new WebView(ExampleProxy.this.getActivity());
					view.addView(newWebView);
					// The transport must receive the new WebView before sendToTarget, which is
					// what lets the pending window open.
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(newWebView);
					resultMsg.sendToTarget();
					newWebView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
							browserIntent.setData(Uri.parse(url));
							newWebView.getContext().startActivity(browserIntent);
							return true;
						}
					});
					return true;
				}

        		// Alerts and confirms are logged and cancelled without a dialog, so alert returns
        		// at once and confirm gets false; prompts below are logged and left to the default
        		// handling.
        		@Override
    	        public boolean onJsAlert(WebView _view, String _url, String _message, JsResult _result) {
        			myUserLog("Alert js bloquee ! "+_message+":"+_url);
        			_result.cancel();
        			return true;
        		}

        		@Override
    	        public boolean onJsConfirm(WebView _view, String _url, String _message, JsResult _result) {
        			myUserLog("Confirm js bloquee ! "+_message+":"+_url);
        			_result.cancel();
        			return true;
        		}

        		@Override
    	        public boolean onJsPrompt(WebView _view, String _url, String _message, String _defaultValue, JsPromptResult _result) {
        			myUserLog("js prompt ! "+_message+":"+_url);
    				return super.onJsPrompt(_view, _url, _message, _defaultValue, _result);
            	}

        		// The orientation variant passes through to the two-argument form so both entry
        		// points share one path.
        		@Override
        		public void onShowCustomView(View view, int requestedOrientation,
        				CustomViewCallback callback) {
        			onShowCustomView(view, callback);
        		}

        		// Hides and detaches the page's full-screen view, tells the page through its
        		// callback, fires onHideCustomView to listeners, and clears mCustomView last so
        		// inCustomView stays true until all of that is done. With no view shown it returns
        		// without effect.
        		@Override
    			public void onHideCustomView() {
    				super.onHideCustomView();
    				if (mCustomView == null)
    					return;
    				else {
    					// Hide the custom view.
    					mCustomView.setVisibility(View.GONE);
    					// Remove the custom view from its container.
    					webView.removeView(mCustomView);
    					if (customViewCallback != null) {
    						customViewCallback.onCustomViewHidden();
    					}	        					
    					if (proxy.hasListeners("onHideCustomView"))
    						proxy.fireEvent("onHideCustomView", true);
    					mCustomView = null;
    				}
    			}

        		// Only one full-screen view is kept: a second request is ended at once through its
        		// own callback. The first is added over the WebView's content with scrolling reset
        		// to the origin so that it is in view, then onShowCustomView is fired to
        		// listeners.
        		@Override
    			public void onShowCustomView(View view,
    					CustomViewCallback callback) {
    				// if a view already exists then immediately terminate the new one
    				super.onShowCustomView(view, callback);
    				if (mCustomView != null) {
    					callback.onCustomViewHidden();
    					return;
    				}	        				
    				else {
    					mCustomView = view;
    					customViewCallback = callback;
    					webView.addView(mCustomView);
    					mCustomView.setVisibility(View.VISIBLE);
    					webView.setScrollX(0);
    					webView.setScrollY(0);
    					if (proxy.hasListeners("onShowCustomView"))
    						proxy.fireEvent("onShowCustomView", true);
    				}
    			}

			};

	        // Page scripts can't open windows on their own; window requests from user actions go
	        // to onCreateWindow.
	        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
	        webView.setWebChromeClient(chromeClient);
	        // Together with the wide viewport, pages are laid out at their own width and then
	        // zoomed out to fit the screen width.
	        webView.getSettings().setLoadWithOverviewMode(true);
	        webView.getSettings().setUseWideViewPort(true);

	        WebSettings webSettings = webView.getSettings();
	        webSettings.setDomStorageEnabled(true);
	        webSettings.setSupportMultipleWindows(false);
	        webSettings.setLoadsImagesAutomatically(true);
	        webSettings.setSupportZoom(true);
	        webSettings.setBuiltInZoomControls(true);
	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	        
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setScrollbarFadingEnabled(true);
	        webView.getSettings().setLightTouchEnabled(true);
	        webView.getSettings().setDomStorageEnabled(true);
	        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
	        // A scale of 0 leaves the initial zoom to the WebView's default, which with the
	        // overview setting fits the page width.
	        webView.setInitialScale(0);
	        webView.invokeZoomPicker();

	        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	        webView.resumeTimers();

	        square.addView(webView);
	        square.addView(textView);
	        // Installs the frame as this view's native view, after which Titanium sizes and lays
	        // it out.
	        setNativeView(square);
	    }

        /**
         * Entry point for loads from JavaScript, run on the UI thread. about:blank does nothing; a
         * marker URL posts the login password to its target and records that target's host; any
         * other URL is rewritten for the PDF or office viewer, one rule at most, then loaded with
         * the bearer header when credentials are set.
         */
        public void loadUrl(final String url, final Activity activity) {
        	activity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			String urlNew = url;
        			if ("about:blank".equals(url)) {
        			} else
        			if (urlNew != null && urlNew.contains(CFN_KEY)) {
        				String target = url.substring(CFN_KEY.length()) + CFN_API_URL;
        				// Recorded before posting so that later link navigation to a marker URL
        				// with the same target host may post the login again.
        				loginHost = Uri.parse(target).getHost();
	    				webView.postUrl(target, loginPwd.getBytes());
    					myUserLog("run cfn first "+url);
        			} else {
		        		if ((url.endsWith(".pdf") || url.indexOf(".pdf?") != -1) && !url.startsWith("http://docs.example/pdf/viewer.html?file=http://docs.example/pdf/recoverB64.php?")) {
		        			urlNew = "http://docs.example/pdf/viewer.html?file=http://docs.example/pdf/recoverB64.php?" + 
		        					Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
		        		} else 
		        		if ((url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".xls") || url.endsWith(".xlsx") ||
		        				url.endsWith(".pps") || url.endsWith(".ppsx") || url.endsWith(".ppt") || url.endsWith(".pptx")) &&
	        				!url.startsWith("https://drive.google.com/viewerng/viewer?embedded=true&url=")) {
		        			urlNew = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
		        		}

		        		// webView is the MyWebView field, so getCredentials needs no cast here.
		        		String credentials = webView.getCredentials();
		        		if(credentials != null) {
							Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
							additionalHttpHeaders.put("Authorization", "Bearer " + credentials);
							myUserLog("async loadUrl 2 "+credentials.substring(credentials.length()-5)+" url "+urlNew);
							webView.loadUrl(urlNew, additionalHttpHeaders);
						} else {
							webView.loadUrl(urlNew);
						}
        			}
        		}
        	});
        }

		/**
		 * Each view method posts its WebView call to the activity's UI thread, so the proxy can
		 * call it from any thread; the call runs after the method has returned.
		 */
		public void zoomIn(final Activity activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.zoomIn();
				}
			});
		}

		public void zoomOne(final Activity activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// As far out as the page allows: the scale that canZoomOut reads changes only after this returns
					webView.zoomBy(0.01f);
				}
			});
		}

		public void zoomOut(final Activity activity) {
			activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				webView.zoomOut();
    			}
    		});
    	}

    	/**
    	 * false scrolls by half a page instead of jumping to the bottom.
    	 */
    	public void pageDown(final Activity activity) {
			activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				webView.pageDown(false);
    			}
    		});
    	}

    	public void pageUp(final Activity activity) {
			activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				webView.pageUp(false);
    			}
    		});
    	}

    	public void goBack(final Activity activity) {
			activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				// The checks make Back and Forward do nothing at either end of the history.
    				if (webView.canGoBack()) {
    					webView.goBack();
    				}
    			}
    		});
    	}

    	public void goForward(final Activity activity) {
			activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				if (webView.canGoForward()) {
    					webView.goForward();
    				}
    			}
    		});
    	}

    	public void reload(final Activity activity) {
			activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				webView.reload();
    			}
    		});
    	}

		/**
		 * Tears the WebView down in order: stop loading, drop child views such as a popup window
		 * or full-screen view, clear history and cache, blank the page, pause timers and destroy
		 * it. pauseTimers applies to every WebView in the process, not only this one. The field is
		 * null afterwards, so no other method of this view may be called once this has run.
		 */
		public void myDestroy(final Activity activity) {
			activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				webView.stopLoading();
    				webView.removeAllViews();
    				webView.clearHistory();
    				webView.clearCache(true);
    				webView.loadUrl("about:blank");
    				webView.pauseTimers();
    				webView.destroy();
    				webView = null;
    			}
    		});
    	}

    	/**
    	 * Runs on the caller's thread instead of being posted, and returns the title of the page
    	 * currently shown.
    	 */
    	public String getTitle() {
    		return webView.getTitle();
    	}

	    public void setBlackList(String[] blackList) {
	    	this.blackList = blackList;
		}	

	    public void setBlackListError(String blackListError) {
	    	this.blackListError = blackListError;
		}	

	    /**
	     * Called from the download task's onPostExecute on the UI thread, replacing the whole
	     * list.
	     */
	    public void setWhiteList(String[] whiteList) {
	    	this.whiteList = whiteList;
		}	

	    public void setWhiteListError(String whiteListError) {
	    	this.whiteListError = whiteListError;
		}	

	    public void setHtmlError(String htString) {
	    	htmlError = htString;
		}	

	    /**
	     * Stored as given and turned into bytes with the platform charset when a login is posted.
	     */
	    public void setLoginPwd(String loginPwd) {
	    	this.loginPwd = loginPwd;
		}	
	}

	/**
	 * WebView that logs most load, post and script calls through myUserLog and, when credentials
	 * are set, adds a bearer token to header loads and to POST bodies. Plain loadUrl(url) only
	 * logs and adds no header.
	 */
	private class MyWebView extends WebView {

		/**
		 * Null unless setCredentials is called; each token branch in this class and its callers
		 * tests it first.
		 */
		private String credentials;

		public MyWebView(Context context) {
			super(context);
		}

		public void setCredentials(String credentials) {
			this.credentials = credentials;
		}
		public String getCredentials() {
			return this.credentials;
		}

		@Override
		public void loadData(final String data, final String mimeType, final String encoding) {
			myUserLog("mywv loadData "+data);
			super.loadData(data, mimeType, encoding);
		}

		/**
		 * Puts the token into the caller's map, so the map passed in must be mutable; both callers
		 * in ExampleView pass a fresh HashMap.
		 */
		@Override
		public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
			if (credentials != null) {
				myUserLog("mywv loadUrl additionalHttpHeaders url "+url);
				additionalHttpHeaders.put("Authorization", "Bearer "+credentials);
			} else {
				myUserLog("mywv loadUrl additionalHttpHeaders NO credentials url "+url);
			}
			super.loadUrl(url, additionalHttpHeaders);
		}

		@Override
		public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
			myUserLog("mywv evaluateJavascript "+script);
			super.evaluateJavascript(script, resultCallback);
		}

		@Override
		public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
			myUserLog("mywv setHttpAuthUsernamePassword "+username);
			super.setHttpAuthUsernamePassword(host, realm, username, password);
		}

		@Override
		public void postInvalidate() {
			myUserLog("mywv postInvalidate ");
			super.postInvalidate();
		}

		@Override
		public boolean post(Runnable action) {
			myUserLog("mywv post "+action);
			return super.post(action);
		}

		@Override
		public void loadDataWithBaseURL(final String baseUrl, final String data,
				final String mimeType, final String encoding, final String historyUrl) {
			myUserLog("mywv loadDataWithBaseURL "+data);
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}

		/**
		 * Example: with credentials X and body a=1, the body posted is a=1&Authorization=Bearer X,
		 * the token sent as an extra form field instead of a header. The post data must not be
		 * null.
		 */
		@Override
		public void postUrl(String url, byte[] postData) {
			myUserLog(url);
			if(credentials != null) {
				myUserLog("mywv postUrl "+postData);
				byte[] b = ("&Authorization=Bearer "+credentials).getBytes();
				byte[] c = new byte[postData.length + b.length];
				System.arraycopy(postData, 0, c, 0, postData.length);
				System.arraycopy(b, 0, c, postData.length, b.length);
				myUserLog("mywv postUrl "+c);
				super.postUrl(url, c);
			} else {
				myUserLog("mywv postUrl no credentials");
				super.postUrl(url, postData);
			}
		}

		@Override
		public void loadUrl(String url) {
			if(credentials != null) {
				myUserLog("mywv loadUrl url "+url);
			} else {
				myUserLog("mywv loadUrl NO credentials url "+url);
			}
			super.loadUrl(url);
		}
	}
}
