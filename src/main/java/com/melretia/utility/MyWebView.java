package com.melretia.utility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melretia.activity.R;

import java.net.URISyntaxException;

public class MyWebView {

	private static final String TAG="Webview";

	/**
	 * A local asset page shown instead of a remote page when there is no network or a load fails
	 * with nothing to go back to.
	 */
	private static final String BLANK_PAGE_PATH = "file:///android_asset/connectivity_error.htm";

	/**
	 * Set on every OpenPage call and read by the link router to decide between loading in place
	 * and handing off to another app.
	 */
	private boolean OpenInApp = false;

	private Context context = null;
	private ProgressBar loadingProgressBar = null;
	private WebView mWebView = null;
	private LinearLayout llay_webview_container = null;

	private String URL_TEXT = null;
	private boolean IsURL = false;
	private byte[] PostData = null;

	public static final String POST_ENCODING_TYPE = "BASE64";

	/**
	 * Link prefixes checked in shouldOverrideUrlLoading; the "o" variants let a page force a link
	 * to open outside this view.
	 */
	private class OverrideUrlFilter {

		private static final String HTTP = "http://";
		private static final String HTTPS = "https://";
		private static final String RELOAD = "reload://";
		private static final String OHTTP = "ohttp://";
		private static final String OHTTPS = "ohttps://";
	}

	private static final class SSL_MESSAGE {
		private static final String TITLE = "SSL Certificate Error";
	}

	@SuppressWarnings("deprecation")
	public MyWebView(Context context,ProgressBar pro_progress, LinearLayout llay_webview_container) {
		super();
		this.context = context;
		this.loadingProgressBar = pro_progress;
		this.llay_webview_container = llay_webview_container;

		// If any argument is null, construction stops here and mWebView stays null; the public
		// methods check mWebView and then do nothing.
		if (this.context == null) {
			return;
		}

		if (this.loadingProgressBar == null) {
			return;
		}
		
		if (this.llay_webview_container == null) {
			return;
		}

		CookieSyncManager.createInstance(this.context);
		CookieSyncManager.getInstance().startSync();

		initWebView();

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public synchronized void setProgressBarColor(int colorId) {
		try {
			if (loadingProgressBar != null) {
				// Eight values give x and y radii of 5 px for each of the four corners. The
				// ClipDrawable shows only the left part of the shape in proportion to the progress
				// level.
				float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
				ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
				shape.getPaint().setColor(colorId);
				ClipDrawable clipDrawable = new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
				loadingProgressBar.setProgressDrawable(clipDrawable);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					loadingProgressBar.setBackground(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
				}else{
					loadingProgressBar.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setCacheSettings() {
		try {
			// Turning the cache off and using LOAD_NO_CACHE makes every load go to the network.
			mWebView.getSettings().setAppCacheEnabled(false);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private synchronized void initWebView() {
		try {
			mWebView = new WebView(context);
			mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			llay_webview_container.addView(mWebView);

			// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
			mWebView.getSettings().setBuiltInZoomControls(true);

			mWebView.getSettings().setDisplayZoomControls(false);
			mWebView.getSettings().setSupportZoom(true);

			mWebView.setWebViewClient(new Callback());
			setCacheSettings();

			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);

					// The bar is hidden once progress reaches 100 and shown again as soon as any
					// new load reports less.
					loadingProgressBar.setProgress(newProgress);

					if (newProgress == 100) {
						loadingProgressBar.setVisibility(View.GONE);
					} else {
						loadingProgressBar.setVisibility(View.VISIBLE);
					}

				}
			});
			mWebView.requestFocus(View.FOCUS_DOWN);
			mWebView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							try {
								// Taking focus on touch lets form fields in the page receive the
								// keyboard; returning false still lets the WebView handle the
								// touch.
								if (!v.hasFocus()) {
									v.requestFocus();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public synchronized void OpenPage(boolean openInApp, String url, boolean isUrl, byte[] postData) {
		try {
			OpenInApp = openInApp;

			if (mWebView != null) {
				URL_TEXT = url;
				IsURL = isUrl;
				PostData = postData;

				if (!TextUtils.isEmpty(url)) {
					if (isUrl) {
						if (postData == null) {
							mWebView.loadUrl(url);
						} else {
							mWebView.postUrl(url, postData);
						}
					} else {
						// When isUrl is false, url holds HTML markup and is loaded with no base
						// URL, so relative links in it have nothing to resolve against.
						mWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void onPause() {
		if (mWebView != null) {
			// Flushes cookies to storage while the screen is paused.
			CookieSyncManager.getInstance().sync();
		}
	}

	public synchronized void onResume() {
		if (mWebView != null) {
			CookieSyncManager.getInstance().startSync();

		}
	}

	public synchronized void onDestroy() {
		if (mWebView != null) {

			try {

				// Destruction is posted to a Handler on the calling thread and delayed by the
				// platform zoom-controls timeout, rather than run at once.
				long delayMillis = ViewConfiguration.getZoomControlsTimeout();

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mWebView != null) {
							mWebView.destroy();
						}
					}
				}, delayMillis);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private class Callback extends WebViewClient {

		@Override
		public synchronized boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyBugfender.Log.d(TAG, "shouldOverrideUrlLoading");
			try {
				MyBugfender.Log.d(TAG, "URL = " + url);

				// Every branch returns true, so the WebView never follows a link on its own; any
				// in-app load happens through view.loadUrl here.
				if (url.startsWith(OverrideUrlFilter.HTTP) || url.startsWith(OverrideUrlFilter.HTTPS)) {

					if (OpenInApp) {
						if (CommonUtils.CheckNetworkNoMessage(context)) {
							view.loadUrl(url);
						} else {
							// When offline, the local error page is shown instead of attempting
							// the request.
							view.loadUrl(BLANK_PAGE_PATH);
						}
						return true;
					} else {
						context.startActivity(parseBrowsableIntent(url));
						return true;
					}

				} else if (url.startsWith(OverrideUrlFilter.RELOAD)) {

					// Repeats the last OpenPage call with the saved URL, POST body and mode.
					OpenPage(OpenInApp, URL_TEXT, IsURL, PostData);
					return true;

				} else if (url.startsWith(OverrideUrlFilter.OHTTP) || url.startsWith(OverrideUrlFilter.OHTTPS)) {

					// strip the leading "o" so the link opens outside the app
					url = url.substring(1, url.length());

					// Once the "o" is removed the URL is always handed to another app, whatever
					// OpenInApp says.
					context.startActivity(parseBrowsableIntent(url));
					return true;
				} else {

					// Any other scheme, such as an intent: URI, is passed to the system to find a
					// matching app.
					context.startActivity(parseBrowsableIntent(url));
					return true;
				}

			} catch (Exception e) {
				// If parsing fails or no app can handle the intent, the error is printed and true
				// is still returned, so the tap does nothing.
				e.printStackTrace();
				return true;
			}
		}

		private Intent parseBrowsableIntent(String url) throws URISyntaxException {
			// URI_INTENT_SCHEME accepts both intent: URIs and plain URLs. Clearing the component
			// and selector and adding BROWSABLE means the system resolves the intent by its
			// action, data and category, not by a class named in the link.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			return intent;
		}

		@Override
		public synchronized void onPageFinished(WebView view, String url) {
			MyBugfender.Log.d(TAG, "onPageFinished");
			super.onPageFinished(view, url);
		}

		@Override
		public synchronized void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
			MyBugfender.Log.e(TAG, "onReceivedSslError");
			try {

				final AlertDialog alertDialog = new AlertDialog.Builder(context,R.style.Theme_MyAlertDialog).create();
				alertDialog.setTitle(NewFontUtils.getSpannableFont(context,SSL_MESSAGE.TITLE,"roboto_medium_app.ttf"));

				String Message = "Certificate error.";
				// For example, SSL_EXPIRED yields "Certificate has expired. Do you want to
				// continue anyway?"; an unlisted error keeps "Certificate error.".
				switch (error.getPrimaryError()) {
					case SslError.SSL_DATE_INVALID:
					case SslError.SSL_NOTYETVALID:
						Message = "Certificate is not yet valid.";
						break;
					case SslError.SSL_EXPIRED:
						Message = "Certificate has expired.";
						break;
					case SslError.SSL_IDMISMATCH:
						Message = "Certificate ID is mismatched.";
						break;
					case SslError.SSL_UNTRUSTED:
						Message = "Certificate is untrusted.";
						break;
					default:
						break;
				}
				Message += " Do you want to continue anyway?";

				alertDialog.setMessage(NewFontUtils.getSpannableFont(context,Message,"roboto_regular.ttf"));
				// The dialog cannot be dismissed by back or an outside touch, so the handler is
				// always settled by one of the two buttons.
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setIcon(R.drawable.ic_error);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, NewFontUtils.getSpannableFont(context,context.getString(R.string.alert_YES),"roboto_regular.ttf"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Proceeding alone resumes the load; reload runs it again now that the
						// error has been accepted.
						handler.proceed();
						view.reload();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, NewFontUtils.getSpannableFont(context,context.getString(R.string.alert_NO),"roboto_regular.ttf"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining cancels the load and finishes the hosting activity, which is
						// assumed to be an Activity.
						handler.cancel();
						((Activity) context).finish();
					}
				});

				// If the activity is already finishing, no dialog is shown and the default
				// WebViewClient handling cancels the load.
				if (!((Activity) context).isFinishing()) {
					alertDialog.show();
				} else {
					super.onReceivedSslError(view, handler, error);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// Going back restores the last good page; with no history, the local
					// connectivity page is loaded instead.
					if (view.canGoBack()) {
						view.goBack();
					} else {
						view.loadUrl(BLANK_PAGE_PATH);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				super.onReceivedSslError(view, handler, error);
			}
		}

		@Override
		public synchronized void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			MyBugfender.Log.e(TAG, "onReceivedError");

			try {
				// On a load error the view goes back one page if it can, otherwise it shows the
				// local connectivity page.
				if (view.canGoBack()) {
					view.goBack();
				} else {
					view.loadUrl(BLANK_PAGE_PATH);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
