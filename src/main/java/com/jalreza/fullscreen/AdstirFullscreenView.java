/*
 * Full-screen ad container that shows an ad page in a FullscreenMraidWebView and ties its lifetime
 * to window visibility and screen state. When the window becomes visible, it registers a screen
 * on, off and unlock receiver and calls start. start creates the web view, obtains the advertising
 * ID asynchronously, then calls load on the UI thread. load wires the web view's events to the
 * public AdstirFullscreenListener and loads the HTML built by createHTML. Hiding, detaching or the
 * screen turning off calls stop, which destroys the web view, so the next start builds a fresh
 * one.
 */
package com.jalreza.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.jalreza.common.Dip;
import com.jalreza.common.GooglePlayId;
import com.jalreza.common.Log;
import com.jalreza.common.VisibilityCheck;
import com.jalreza.common.endpoint.EndPoint;
import com.jalreza.common.endpoint.EndPointName;
import com.jalreza.common.endpoint.EndPointType;
import com.jalreza.common.endpoint.SwipeInterstitialEndPoint;
import com.jalreza.webview.MraidWebView;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class AdstirFullscreenView extends FrameLayout {

	// The callbacks have empty bodies, so a caller overrides only the events it needs. Each one is
	// invoked from the web view listener installed in load, with this view as the argument.
	public static class AdstirFullscreenListener {
        public void 	init(final AdstirFullscreenView adstirView) {
		}
        public void onDismissAdScreen(final AdstirFullscreenView adstirView) {
		}
        public void onLeaveApplication(final AdstirFullscreenView adstirView) {
		}
        public void onPresentAdScreen(final AdstirFullscreenView adstirView) {
		}
	}

	// Static and shared by every instance. It supplies the ad script tag and, outside production,
	// the debug ad tag placed in the request.
	private static final SwipeInterstitialEndPoint endPoint = new SwipeInterstitialEndPoint();

	private final Activity activity;
	private String appendUA = null;
	private final String baseUrl;
	private final String mediaId;
	private AdstirFullscreenListener listener = null;
	private Location location;
	private final String origin;
    private BroadcastReceiver receiver;
    // Set once start passes its guards and cleared by stop. It keeps repeated start calls, such as
    // a screen-on followed by an unlock broadcast, from loading a second time.
    private boolean isStart;
	private final int spotNo;
	// Null until start creates it and again after stop destroys it.
	private FullscreenMraidWebView wv;
    private final VisibilityCheck mVisibilityCheck;

	@SuppressLint("ClickableViewAccessibility")
	private AdstirFullscreenView(final Activity activity,
                                 final AttributeSet attrs,
                                 String mediaId,
                                 int spotNo) {
		super(activity, attrs);

		// When inflated from XML, the media and spot attributes replace the arguments. A missing
		// or non-numeric spot makes Integer.parseInt throw NumberFormatException.
		if (attrs != null)
		{
			mediaId = attrs.getAttributeValue(null, "media");
			spotNo = Integer.parseInt(attrs.getAttributeValue(null, "spot"));
		}

		this.baseUrl = "https://android.sdk.adserver.example/";
		this.mediaId = mediaId;
		this.spotNo = spotNo;
		this.activity = activity;
		this.origin = activity.getPackageName();

		// レイアウトの設定
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Enables cookie acceptance and syncing, and drops expired cookies, before any web view
		// exists.
		CookieSyncManager.createInstance(activity);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();

		mVisibilityCheck = new VisibilityCheck(activity);
		mVisibilityCheck.setVisibilityTrackerListener(new VisibilityCheck.VisibilityTrackerListener() {

            @Override
            public void getVisibleArea(final double visibleArea) {
                // The visible ratio is truncated to one decimal, so 0.87 becomes 0.8, and pushed
                // to the ad page through setInViewRatio. Reports that arrive while no web view
                // exists are dropped.
                final BigDecimal bd = new BigDecimal(visibleArea).setScale(1, BigDecimal.ROUND_DOWN);
                if (wv != null) {
                    wv.queueJS("setInViewRatio(" + bd.doubleValue() + ")");
                }
            }
        });
        mVisibilityCheck.addView(this, 0);
	}

    public AdstirFullscreenView(final Activity activity, final String mediaId, final int spotNo) {
        this(activity, null, mediaId, spotNo);
    }

    // Constractor for XML generation
    public AdstirFullscreenView(final Context context, final AttributeSet attrs) {
        // The context must be an Activity, otherwise the cast throws ClassCastException. mediaId
        // and spotNo then come from the XML attributes.
        this((Activity) context, attrs, null, 0);
    }


    /**
     * HTMLファイルを生成する
     * @param activity アクティビティ
     * @param mediaId メディアID
     * @param spotNo スポットNo
     * @param origin 媒体のパッケージ名　例：com.jalreza.demo
     * @param gid ADID
     * @param reloadParam リロードパラメータ
     * @param videoSupport 動画広告ON/OFFフラグ
     * @return
     */
    private String createHTML(final Activity activity,
			final String mediaId,
			final int spotNo,
			final String origin,
			final String gid,
			final String reloadParam,
			final boolean videoSupport) {
		
		// Collects the request variables that the page exposes as adstir_vars. Orientation is read
		// from the current configuration each time, so a reload after rotation reports the new
		// one.
		final JSONObject vars = new JSONObject();
		
		try {
			vars.put("ver",		"3.0");
			vars.put("platform","webview");
			vars.put("origin", 	origin);// パッケージ名
			vars.put("app_id", 	mediaId);// メディアID
			vars.put("ad_spot", spotNo);// スポットNo
			vars.put("instl", 	1);
			vars.put("fs",		1);
			vars.put("orientation",
					activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
			vars.put("use_sdk_ivw", 1);
			vars.put("video_support", (videoSupport ? 1 : 0));
						
			// The advertising ID is sent only when one was obtained; a null gid leaves out both id
			// and uid.
			if (gid != null) {// adid
				vars.put("id", "google");
				vars.put("uid", gid);
			}

			if (MraidWebView.mraidOn()) {
				vars.put("mraid_type", "interstitial_portrait");
			}

			vars.put("sdk_vendor", "adstir");
			vars.put("sdk_version", Integer.toString(21539));

			// The anonymous subclass's initializer copies each function name from wv.SUPPORT into
			// the array sent as supported_functions.
			final JSONArray supported_functions = new JSONArray() {
				{
                    for (final String strFunc : wv.SUPPORT) {
						put(strFunc);
					}
				}
			};
			vars.put("supported_functions", supported_functions);

			// Non-null only when load was called from the web view's reload callback; the first
			// load from start passes null.
			if (reloadParam != null) {
				vars.put("reload_parameter", reloadParam);
			}

			// attr配下 attr変数
			final JSONObject attr = new JSONObject();
			if (this.location != null) {
				attr.put("lat", this.location.getLatitude());
				attr.put("long", this.location.getLongitude());
				attr.put("acc", this.location.getAccuracy());
			}
			attr.put("model", Build.MODEL);
			attr.put("osv", Build.VERSION.RELEASE);
			// The SIM operator string is split into a three-digit country code and the remaining
			// network code, so "31026" gives mcc 310 and mnc 26. A short or non-numeric string, or
			// a missing telephony service, throws; the exception is swallowed and mcc and mnc are
			// left out.
			try {
				final TelephonyManager telephonyManager = (TelephonyManager) this.activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				final String simo = telephonyManager.getSimOperator();
				if (simo != null) {				
					final int mcc = Integer.parseInt(simo.substring(0, 3));
					final int mnc = Integer.parseInt(simo.substring(3));
					attr.put("mcc", mcc);
					attr.put("mnc", mnc);
				}
			} catch (final Exception e) {
			}

			vars.put("attr", attr);

			// Outside the production endpoint, the debug ad tag is nested as debug.url.adtag.
			if (EndPoint.getCurrentEndPoint() != EndPointName.PRODUCTION) {
                final JSONObject debug = new JSONObject();
                final JSONObject url = new JSONObject();

				debug.put("adtag", AdstirFullscreenView.endPoint.get());
				url.put("url", debug);
				vars.put("debug", url);
			}
		} catch (final JSONException e) {
		}

        return "<!DOCTYPE HTML>\n" +
                "<html lang='ja'>" +
                "<head>" +
                "<meta charset='UTF-8'>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                "<title>Adstir RTB</title>" +
                "<style type='text/css'>" +
                "html, body{ margin:0;\n" +
                "padding:0;" +
                "}" +
                "body{ text-align: center;" +
                "}" +
                "</style>" +
                "<script type=\"text/javascript\">" +
                "window.addEventListener(\"load\", function(event){alert(\"adstir://{'function':'onLoad','parameters':[]}\");});" +
                "</script>" +
                "</head>\n" +
                "<body>" +

			    "<script type=\"text/javascript\" src=\"" + MraidWebView.gerMraidJS() + "\">" +
                "</script>" +
                "<script type=\"text/javascript\">" +
                "var adstir_vars = " + vars.toString() + ";" +
                "</script>" +

			    // 広告配信JS取得
				"<script type=\"text/javascript\" " + AdstirFullscreenView.endPoint.get(EndPointType.AD) + ">" +
                "</script>" +
			    "</body>\n" +
                "</html>";
	}

    /**
     * デバイスの縦高さを取得する
     * @param activity アクティビティ
     * @return 縦高さ
     */
	private int getHeight(final Activity activity) {
		// Converts the default display's pixel height to dips; start passes it to the web view as
		// its default height.
		return Dip.pxToDip(activity, activity.getWindowManager()
				.getDefaultDisplay().getHeight());
	}

    /**
     * デバイスの横幅を取得する
     * @param activity アクティビティ
     * @return　横幅
     */
	private int getWidth(final Activity activity) {
		// Width counterpart of getHeight, also in dips.
		return Dip.pxToDip(activity, activity.getWindowManager()
				.getDefaultDisplay().getWidth());
	}

    // A missing manager or no active network counts as offline. An exception while querying is
    // treated as connected, so the ad still loads.
    private boolean isConnected(final ConnectivityManager cm) {
        try {
            if (cm != null) {
                final NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    return info.isConnected();
                }
            }

            return false;
        } catch (final Exception e) {
            Log.e(e);
            // コネクションが取得できない時はエラーにせず利用する・・・
            return true;
        }
    }


    // Each call replaces the web view listener, so its reload callback captures this gid; reloads
    // reuse the same advertising ID with a new reload parameter.
    private void load(final String gid, final String reloadParam) {
		if (this.wv == null) {			
			return;
		}

		wv.listener = new MraidWebView.Listener() {
			public void fillCallback() {
			}
			public void mraidInit() {
				if (AdstirFullscreenView.this.listener != null) {
					AdstirFullscreenView.this.listener.init(AdstirFullscreenView.this);
				}
			}
			public void nofillCallback() {
			}
			public void openModal() {
				if (AdstirFullscreenView.this.listener != null) {
					AdstirFullscreenView.this.listener.onPresentAdScreen(AdstirFullscreenView.this);
				}
			}
			public void openOther() {
				if (AdstirFullscreenView.this.listener != null) {
					AdstirFullscreenView.this.listener.onLeaveApplication(AdstirFullscreenView.this);
				}
			}
			public void reload(final String reloadParam) {
				load(gid, reloadParam);
			}
			public void returnApp() {
				if (AdstirFullscreenView.this.listener != null) {
					AdstirFullscreenView.this.listener.onDismissAdScreen(AdstirFullscreenView.this);
				}
			}
		};

		// When wv.isDialog() is true, the listener is still replaced but no new page is loaded.
		if (wv.isDialog()) {
			return;
        }

		// When offline, nothing is requested. Because isStart stays true, loading is tried again
		// only after stop and a later start, for example a screen off and on.
		if (!isConnected((ConnectivityManager) getContext().
				getApplicationContext().
				getSystemService(Context.CONNECTIVITY_SERVICE))) {			
			return;
		}

		// Stops the current page before loading the new HTML. FullscreenMraidWebView.loadHtml also
		// clears any mediation adapter view first.
		wv.stop();
		final String html = createHTML(
                this.activity,
                this.mediaId,
                this.spotNo,
                this.origin,
                gid,
                reloadParam,
                this.wv.isVideoSupport());
		Log.d(html);
		wv.loadHtml(baseUrl,html);
	}

	private void registerReceiver() {
		// Any earlier receiver is unregistered first, so repeated VISIBLE callbacks never leave
		// two receivers registered with the activity.
		if (this.receiver != null) {
			activity.unregisterReceiver(this.receiver);
		}
		this.receiver = null;
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {

				// Screen off stops the ad. Screen on while the keyguard still restricts input
				// returns and waits for ACTION_USER_PRESENT. Otherwise it falls through to the
				// USER_PRESENT case and starts; the isStart guard then makes the later unlock
				// broadcast return without loading again.
				switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                        AdstirFullscreenView.this.stop();
                        break;

                    case Intent.ACTION_SCREEN_ON:
                        final KeyguardManager keyguardManager = (KeyguardManager) context
                                .getSystemService(Context.KEYGUARD_SERVICE);
                        if (keyguardManager == null) {
                            return;
                        }
                        final boolean isKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();
                        if (isKeyguardRestrictedInputMode) {
                            return;
                        }
                    case Intent.ACTION_USER_PRESENT:
                        AdstirFullscreenView.this.start();
                        break;
				}
			}
		};

		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		activity.registerReceiver(this.receiver, filter);
	}

    private void start() {
		// Requires a positive spot number and a media ID. Without them nothing is created, so an
		// XML view with spot "0" never loads.
		if (this.spotNo <= 0) {
			return;
		}

		if (this.mediaId == null) {
			return;
		}
		
		if (isStart) {
			return;
		}

		isStart = true;

		if (this.wv == null) {
			// Sized from the full display in dips, with video support off. The media and spot IDs
			// are passed on, and any appended user-agent text is added once, when the view is
			// created.
			this.wv = new FullscreenMraidWebView(
                    activity,
                    this,
					MraidWebView.Type.inline1,
					getWidth(activity),
                    getHeight(activity),
                    false);

			this.wv.setMediaId(this.mediaId);
			this.wv.setSpotNo(this.spotNo);

			if (this.appendUA != null) {
				this.wv.getSettings().setUserAgentString(
						this.wv.getSettings().getUserAgentString() + " "
								+ this.appendUA);
			}

			this.addView(this.wv);
		}

		// load touches views, so it is posted to the UI thread whatever thread the ID callback
		// runs on. Exceptions are logged rather than propagated.
		GooglePlayId.getGooglePlayId(this.activity, new GooglePlayId.GooglePlayIdListenner() {
			@Override
			public void returnGooglePlayId(final String gid) {
				try {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								load(gid, null);
							} catch (final Exception e) {
								Log.e(e);
							}
						}
					});
				} catch (final Exception e) {
					Log.e(e);
				}
			}
		});
	}

	private void stop() {
		// Clearing isStart first lets the next start load again. The web view is stopped, removed
		// if it is still a child here, destroyed and dropped.
		isStart = false;
		
		if (this.wv != null) {
			wv.stop();
			if (wv.getParent() == this) {
				this.removeView(wv);
			}
			wv.destroy();
			this.wv = null;
		}
	}

    private void unregisterReceiver() {
		if (this.receiver != null) {
			activity.unregisterReceiver(this.receiver);
		}
		this.receiver = null;
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		DetectTouchUtils.viewOnTouch("com.jalreza", this, event);

        return super.dispatchTouchEvent(event);
	}

	public AdstirFullscreenListener getListener() {
		return this.listener;
	}

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is unregistered before stopping, so no screen broadcast can restart the
        // view after it leaves the window.
        unregisterReceiver();
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if(1 == 0)
        {
            setMeasuredDimension(0, 0);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Any value other than VISIBLE, that is INVISIBLE or GONE, tears down as on detach. Each
		// return to VISIBLE re-registers the receiver and requests a fresh ad.
		if (visibility == VISIBLE) {
			registerReceiver();
			start();
		}
		else {
			unregisterReceiver();
			stop();
		}
	}

	// Read only when start creates the web view, so a later value applies to the next web view.
	public void setAppendUA(final String value) {
		this.appendUA = value;
	}

	// May be null; every callback site in load checks it before calling.
	public void setListener(final AdstirFullscreenListener value) {
		this.listener = value;
	}

	// Read each time createHTML runs, so a new location applies to the next load or reload.
	public void setLocation(final Location location) {
		this.location = location;
	}
}
