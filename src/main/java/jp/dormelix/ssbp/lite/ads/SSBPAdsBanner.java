/*
 * Shows an ad inside a WebView held by a vertical LinearLayout and logs taps on it. The
 * constructors configure the WebView and register a listener with the SSBPAdsManager singleton.
 * The manager then pushes the current ad record through onData and its HTML through one of the
 * show callbacks. Each show callback sets mType, loads the markup and attaches the WebView if it
 * is detached. A tap log is sent at most once per ad id, isLogSending blocks overlapping sends,
 * and onReloadAds refreshes the banner and clears that tap state.
 */
package jp.dormelix.ssbp.lite.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;

import jp.dormelix.ssbp.core.ads.SSBPAdsManager;
import jp.dormelix.ssbp.core.db.TSsbpAds;
import jp.dormelix.ssbp.core.listener.SSBPListener;
import jp.dormelix.ssbp.core.logger.LogUtil;

public final class SSBPAdsBanner extends LinearLayout {
	private static final String TAG = SSBPAdsBanner.class.getSimpleName() + " - ";

	/**
	 * Used for the manager lookups in the public methods. It stays null when initView receives a
	 * null context.
	 */
	private Context context;
	private LinearLayout.LayoutParams paramWebView;
	/**
	 * Ad ids whose tap log the manager confirmed. A true entry suppresses further logs for that id
	 * until onReloadAds clears the map.
	 */
	private final HashMap<String, Boolean> mHashMapLogSend = new HashMap<>();
	/**
	 * Set before a tap log is sent and cleared when the outcome is known, so taps that arrive in
	 * between send nothing.
	 */
	private boolean isLogSending = false;
	/**
	 * Zero until a show callback stores one of the manager's type constants. Taps are logged only
	 * while it is positive.
	 */
	private int mType = 0;
	private WebView mWebView;
	/**
	 * Ad record last delivered by onData. Its adsId is the key of the tap log map.
	 */
	private TSsbpAds mSsbpAds;

	public SSBPAdsBanner(Context context) {
		super(context);
		initView(context);
	}

	public SSBPAdsBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SSBPAdsBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Makes this banner the receiver of the manager's ad callbacks.
	 */
	private void initData() {
		SSBPAdsManager.getInstance(context).setAdsBannerListener(onShowAdsBannerListener());
	}

	private void initView(Context context) {
		try {
			if (context != null) {
				setOrientation(LinearLayout.VERTICAL);
				this.context = context;
				setGravity(Gravity.CENTER);
				mWebView = new WebView(context);
				paramWebView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramWebView.gravity = Gravity.CENTER;
				paramWebView.setMargins(0, 1, 0, 0);
				mWebView.setLayoutParams(paramWebView);
				SSBPAdsManager.getInstance(context);
				mWebView.setVerticalScrollBarEnabled(false);
				mWebView.setHorizontalScrollBarEnabled(false);
				mWebView.getSettings().setLoadsImagesAutomatically(true);
				mWebView.getSettings().setDomStorageEnabled(true);
				mWebView.getSettings().setDatabaseEnabled(true);
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.getSettings().setUseWideViewPort(true);
				mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						SSBPAdsManager.getInstance(context).makeHyperLink(mWebView, "body");
					}

					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						super.onReceivedError(view, request, error);
						LogUtil.e("%s - initView - onReceivedError - error= %s", TAG, error);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// For a non-blank URL while content is not NONE, opens it through the
						// manager and returns true so the WebView does not navigate. Otherwise
						// returns false and the WebView loads the URL itself.
						if (SSBPAdsManager.getInstance(context).getAdsBannerContent() != AdsContent.NONE && url != null && url.trim().length() > 0) {
							SSBPAdsManager.getInstance(context).openBrowser(url);
							return true;
						}
						return false;
					}
				});
				mWebView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// Only ACTION_UP counts, so at most one log attempt is made per completed
						// touch.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							try {
								// With isLogSending false, a positive mType and a non-null ad id,
								// the send path runs. Before any show callback mType is 0, so the
								// tap is ignored.
								if (!isLogSending && mType > 0 && mSsbpAds != null && mSsbpAds.adsId != null) {
									isLogSending = true;
									boolean alreadySent;
									// A missing key counts as not sent, which also avoids unboxing
									// a null returned by get.
									if (mHashMapLogSend.containsKey(mSsbpAds.adsId)) {
										alreadySent = mHashMapLogSend.get(mSsbpAds.adsId);
									} else {
										alreadySent = false;
									}

									// Only the banner type logs taps, matched regardless of case.
									// Every branch must clear isLogSending, or all later taps
									// would stay blocked.
									if (!alreadySent && SSBPAdsManager.getInstance(context).getAdsBannerType().equalsIgnoreCase("banner")) {
										SSBPAdsManager.getInstance(context).addAdTapLogs(mSsbpAds.adsId, mType, new SSBPListener<Boolean>() {
											@Override
											public void onMyListener(Boolean isSuccess) {
												// Records the id only when the send succeeded and
												// the id is non-blank. The flag is cleared either
												// way, so a failed log can be retried on a later
												// tap.
												if (isSuccess && mSsbpAds.adsId.trim().length() > 0) {
													mHashMapLogSend.put(mSsbpAds.adsId, true);
												}
												isLogSending = false;
											}
										});
									} else {
										isLogSending = false;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Returning false leaves the event to the WebView, so the page still
						// receives the touch.
						return false;
					}
				});
			}

			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onShowAdTag(String tag) {
		try {
			paramWebView.height = LayoutParams.WRAP_CONTENT;
			// Loads with a localhost base URL so relative references in the tag resolve against
			// it. The other show paths pass null.
			mWebView.loadDataWithBaseURL("http://localhost/", tag, "text/html", "UTF-8", null);
			// Attaches the WebView only when it has no parent, after removing any other children.
			// Later loads reuse the attached view.
			if (mWebView.getParent() == null) {
				removeAllViews();
				addView(mWebView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onShowAdTagSs(String tag) {
		try {
			paramWebView.height = LayoutParams.WRAP_CONTENT;
			mWebView.loadDataWithBaseURL(null, tag, "text/html", "UTF-8", null);
			if (mWebView.getParent() == null) {
				removeAllViews();
				addView(mWebView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onShowAds(String content) {
		try {
			paramWebView.height = LayoutParams.WRAP_CONTENT;
			mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			if (mWebView.getParent() == null) {
				removeAllViews();
				addView(mWebView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private SSBPAdsManager.SSBPAdsListener onShowAdsBannerListener() {
		return new SSBPAdsManager.SSBPAdsListener() {
			@Override
			public void onData(TSsbpAds ssbpAds) {
				mSsbpAds = ssbpAds;
			}

			@Override
			public void showAdTag(String content) {
				mType = SSBPAdsManager.ADS_TYPE_GAM_TAG;
				onShowAdTag(content);
			}

			@Override
			public void showAdTagSs(String content) {
				mType = SSBPAdsManager.ADS_TYPE_SS_TAG;
				onShowAdTagSs(content);
			}

			@Override
			public void showAds(String content) {
				mType = SSBPAdsManager.ADS_TYPE_ADS;
				onShowAds(content);
			}

			@Override
			public void showNoData() {
				mType = SSBPAdsManager.ADS_TYPE_NONE;
				onShowAdsNoData();
			}
		};
	}

	private void onShowAdsNoData() {
		try {
			paramWebView.height = LayoutParams.WRAP_CONTENT;
			// Empty markup blanks the banner while the WebView stays attached.
			mWebView.loadData("", "text/html", "UTF-8");
			if (mWebView.getParent() == null) {
				removeAllViews();
				addView(mWebView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getAdsBannerEnable() {
		return SSBPAdsManager.getInstance(context).getAdsBannerEnable();
	}

	public void initAds(AdsSize size, AdsType type) {
		SSBPAdsManager.getInstance(context).initAdsBanner(size, type);
	}

	public void onReloadAds() {
		// A refresh happens when the view is visible or when the banner is enabled;
		// the tap log state is always reset.
		if (getVisibility() == View.VISIBLE || SSBPAdsManager.getInstance(context).getAdsBannerEnable()) {
			SSBPAdsManager.getInstance(context).onRefreshBanner();
		}

		if (mHashMapLogSend != null) {
			mHashMapLogSend.clear();
		}

		isLogSending = false;
	}

	public void setAdsBannerEnable(boolean enable) {
		SSBPAdsManager.getInstance(context).setAdsBannerEnable(enable);
	}

	/**
	 * Compared with the manager's current content in shouldOverrideUrlLoading. Only NONE leaves
	 * link handling to the WebView.
	 */
	public enum AdsContent {
		NONE, SSBP, TAG, TAG_SS
	}

	public enum AdsType {
		TEXT, BANNER
	}

	public enum AdsSize {
		SMALL, MEDIUM, LARGE
	}
}
