/*
 * Plays an offer's video in a dialog-styled activity. The intent carries an SSBPOfferData, and
 * processIntent reads its video URL and type, sizes the main view to the screen width, and then
 * hands the URL to one of two players. The Brightcove view plays it as an HLS stream, and the
 * YouTube player view plays it after the video id is pulled from the query string. A new intent
 * pauses whichever player is running and repeats the same path, so one instance can switch offers.
 * The close control posts a close event, may launch the offer's follow-up intent, and finishes,
 * while lifecycle callbacks report popup visibility and queue processing to SSBPOfferManager.
 */
package jp.dormelix.ssbp.lite.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;
import com.safedk.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPOfferData;
import jp.dormelix.ssbp.lite.SSBPOfferManager;
import jp.dormelix.ssbp.lite.analytics.SSBPAnalyticsData;
import jp.dormelix.ssbp.lite.analytics.SSBPAnalyticsManager;
import jp.dormelix.ssbp.sdk.R;

import util001.framework.init.ConstantsF;

/**
 * <p>
 * This class is used to display the VideoLP.
 * </p>
 * <p>
 * In this:
 * <ul>
 * <li>The type of video (Youtube and Brightcove video)</li>
 * <li>Load the video into the VideoView</li>
 * <li>Close the Video LP</li>
 * </ul>
 * </p>
 */
public class OfferVideoPlayView extends FragmentActivity {

    private static Context mContext;

    private String TAG = ConstantsF.TAG;

    /**
     * Both players sit in one layout, and each processIntent call shows one of them and hides the
     * other.
     */
    private BrightcoveExoPlayerVideoView mBrightCoveVideoView;
    private YouTubePlayerView mYoutubePlayer;
    private LinearLayout mCloseLayout;

    /**
     * Offer currently shown, replaced on every processIntent call and read later by the close
     * listener and analytics.
     */
    private SSBPOfferData mOfferData;

    //-- Youtube Player instance, set once the player is ready, then used to load and pause videos
    private YouTubePlayer mYouTubePlayer;

    /**
     * Container whose width is reset to the screen width minus 20 pixels each time an offer is
     * processed.
     */
    private RelativeLayout mMainView;


    /**
     * <p>Create intent </p>
     * <p>Flag: start in a new task</p>
     * @param context : current context
     * @param offerData : offer data
     * @return Intent
     */
    public static Intent getIntent(Context context, SSBPOfferData offerData) {
        Intent i = new Intent(context, OfferVideoPlayView.class);
        i.putExtra(ConstantsF.EXTRA_OFFER_DATA, offerData);
        i.setAction(ConstantsF.ACTION_OPEN_VIDEO);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the application
        // context, start this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return i;
    }

    /**
     * Initialization
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_offer_video_play_view);

        mMainView = findViewById(R.id.sdk_cl_main_view);
        mBrightCoveVideoView = findViewById(R.id.sdk_brightcove_video_view);
        mYoutubePlayer = findViewById(R.id.view_youtube_player);

        mCloseLayout = findViewById(R.id.sdk_ll_close);
        mCloseLayout.setOnClickListener(closeBtnClickListener);

        // Touching outside the window does not finish it, so closing goes through the close
        // control or back, and both post the close event.
        setFinishOnTouchOutside(false);
        // The launching intent is handled here, and later intents for an existing instance arrive
        // through onNewIntent.
        processIntent(getIntent());
    }

    /**
     * Pause the current video, then process the new offer
     *
     * @param intent : was input when intent was create @ getIntent(...) function
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The current video is stopped before switching offers; the YouTube player is null until
        // its onReady callback has run, hence the check.
        mBrightCoveVideoView.pause();
        if(mYouTubePlayer != null)
            mYouTubePlayer.pause();

        processIntent(intent);
    }

    /**
     * Check the youtube or brightcove video url then process accordingly
     * @param intent : was input when intent was create @ getIntent(...) function
     */
    private void processIntent(Intent intent) {
        // Relies on the extra put by getIntent; videoUrl and videoType are read from it directly.
        mOfferData = intent.getParcelableExtra(ConstantsF.EXTRA_OFFER_DATA);


        String videoURL = mOfferData.videoUrl;
        // A null or empty URL cancels the screen instead of showing an empty player.
        if (TextUtils.isEmpty(videoURL)) {
            setResult(RESULT_CANCELED);
            finish();

            //Finish when Video url is missing
            return;
        }

        // For example, a 1080-pixel-wide display gives the main view 1060 pixels, leaving a
        // 20-pixel margin in total.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        LinearLayout.LayoutParams mainViewParams = (LinearLayout.LayoutParams)mMainView.getLayoutParams();
        mainViewParams.width = width - 20;
        mMainView.setLayoutParams(mainViewParams);

        // The type is upper-cased before the lookup, so "youtube" maps to YOUTUBE, and a string
        // matching no constant makes valueOf throw IllegalArgumentException. Only YOUTUBE and
        // DEFAULT start playback.
        SSBPOfferData.VideoType videoType = SSBPOfferData.VideoType.valueOf(mOfferData.videoType.toUpperCase());

        switch (videoType) {
            case YOUTUBE:
                processYoutubeVideo(videoURL);
                break;
            case DEFAULT:
                processDefaultVideo(videoURL);
                break;
        }
    }

    /**
     * Process Default video URL m3u8 using Brightcove SDK
     * @param videoURL : video url will be use
     */
    private void processDefaultVideo(String videoURL) {
        try {
            mYoutubePlayer.setVisibility(View.GONE);
            mBrightCoveVideoView.setVisibility(View.VISIBLE);
            mBrightCoveVideoView.setMediaController((MediaController) null);

            // A URL starting with neither SCHEME_HTTPS nor SCHEME_HTTP gets SCHEME_HTTPS
            // prepended, and one already starting with either is left as is.
            if (!videoURL.startsWith(ConstantsF.SCHEME_HTTPS)) {
                if (!videoURL.startsWith(ConstantsF.SCHEME_HTTP)) {
                    videoURL = ConstantsF.SCHEME_HTTPS + videoURL;
                }
            }

            Video video = null;
            video = Video.createVideo(videoURL, DeliveryType.HLS);

            // Clearing first keeps a video added for an earlier offer on the onNewIntent path from
            // staying in the view ahead of the new one.
            mBrightCoveVideoView.clear();
            mBrightCoveVideoView.add(video);
            mBrightCoveVideoView.start(); //Start play video

        } catch (Exception ex) {
            // Any exception while setting up playback is logged between the error prefix and
            // suffix, and the screen is cancelled.
            Object[] objects = new Object[1];
            objects[0] = new StringBuilder(ConstantsF.ERROR_PREFIX).append(ex).append(ConstantsF.ERROR_SUFFIX).toString();

            LogUtil.e(ConstantsF.TAG, objects);


            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Get VideoId from the Youtube URL query then load it into the Player
     * @param videoURL : youtube url will be use
     */
    private void processYoutubeVideo(String videoURL) {
        // Visibility is swapped the other way from processDefaultVideo.
        mBrightCoveVideoView.setVisibility(View.GONE);
        mYoutubePlayer.setVisibility(View.VISIBLE);

        try {

            // Query pairs are parsed into a map, and the value under PARAM_VIDEO_ID is the id to
            // play.
            Map<String, String> parms = splitQuery(new URL(videoURL));
            String videoId = parms.get(ConstantsF.PARAM_VIDEO_ID);

            // A missing id only logs and returns, and unlike the Brightcove path the activity
            // stays open with the YouTube view visible.
            if (videoId == null || videoId.isEmpty()) {
                Log.e(TAG, "Youtube link is not valid. The link now contain VideoId. Sample: https://www.youtube.com/watch?v={videoId}");
                return;
            }

            // The first YouTube offer initializes the view and loads its video in onReady, and
            // later offers reuse the stored player instance directly.
            if (mYouTubePlayer == null) {
                mYoutubePlayer.initialize(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        super.onReady(youTubePlayer);

                        //keep the player instance
                        mYouTubePlayer = youTubePlayer;
                        //customize your playerUiController
                        DefaultPlayerUiController playerUiController = new DefaultPlayerUiController( mYoutubePlayer, youTubePlayer );

                        //set your new playerUiController in youtubePlayerView
                        playerUiController.setVideoTitle("");
                        // Every built-in control is hidden, and the controller's root view
                        // replaces the default UI, so playback shows no title, seek bar, times,
                        // menu or fullscreen button.
                        playerUiController.showVideoTitle(false);
                        playerUiController.showSeekBar(false);
                        playerUiController.showCurrentTime(false);
                        playerUiController.showDuration(false);
                        playerUiController.showMenuButton(false);
                        playerUiController.showUi(false);
                        playerUiController.showYouTubeButton(false);
                        playerUiController.showFullscreenButton(false);
                        mYoutubePlayer.setCustomPlayerUi(playerUiController.getRootView());

                        //play video
                        youTubePlayer.loadVideo(videoId, 0);
                    }
                });
            } else {
                // The player is already ready, so the new id is loaded starting at second 0.
                mYouTubePlayer.loadVideo(videoId, 0);
            }

        } catch (UnsupportedEncodingException e) {
            // Both parse failures only log, and the activity stays open.
            e.printStackTrace();
            Log.e(TAG, "Youtube link is not valid. Error when parse Youtube URL link. Please re-check!");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "Youtube link is not valid. Error when parse Youtube URL link. Please re-check!");
        }
    }

    /**
     * Logs the call, then starts the activity if the intent is not null
     */
    public static void loggedStartActivity(FragmentActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored rather than passed to startActivity.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }


    /**
     * Support function to parse Youtube link
     * @param url : youtube url will be use
     */
    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        // LinkedHashMap keeps the pairs in query order, and a repeated key keeps its last value at
        // the first occurrence's position.
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        // A URL with no query yields an empty map, which processYoutubeVideo treats as a missing
        // id.
        if (query == null) {
            return query_pairs;
        }
        String[] pairs = query.split(ConstantsF.QUERY_PAIR_SEPARATOR);
        for (String pair : pairs) {
            int idx = pair.indexOf(ConstantsF.KEY_VALUE_SEPARATOR);
            // Pairs without the key-value separator are skipped. The split is at the first
            // separator, so any later separator stays in the value.
            if (idx < 0) {
                continue;
            }
            // Key and value are decoded separately with CHARSET_UTF8, so an escaped separator
            // inside a value does not split it.
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), ConstantsF.CHARSET_UTF8), URLDecoder.decode(pair.substring(idx + 1), ConstantsF.CHARSET_UTF8));
        }
        return query_pairs;
    }


    /**
     * Post a tracking event for this offer
     *
     * @param builder Analytics builder instance
     */
    private void analytics(SSBPAnalyticsData.Builder builder) {
        // Each video event is stamped with the video analytics type, the offer id and the received
        // time before it is posted.
        SSBPAnalyticsManager.getInstance(this).postEvent(
                builder.setType(ConstantsF.ANALYTICS_TYPE_VIDEO)
                        .setMessageId(mOfferData.offerId)
                        .setReceivedAt(mOfferData.receivedAt)
        );
    }

    private final View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SSBPAnalyticsData.Builder builder = new SSBPAnalyticsData.Builder();
            builder.setAction(ConstantsF.ACTION_CLOSE);

            // Params and a follow-up launch happen only when the offer's lp equals LP_VIDEO
            // ignoring case; otherwise a close event is posted without params.
            if (mOfferData.lp.equalsIgnoreCase(ConstantsF.LP_VIDEO)) {
                builder.setParams(new HashMap<String, String>() {
                    {
                        // Type "url" or "dlink" stores the offer url under that same key, and any
                        // other type leaves the params empty.
                        switch (mOfferData.type) {
                            case "url":
                                put("url", mOfferData.url);
                                break;
                            case "dlink":
                                put("dlink", mOfferData.url);
                                break;
                        }
                    }
                });

                try {
                    // A null intent launches nothing, and an ActivityNotFoundException is logged
                    // while closing carries on.
                    Intent intent = mOfferData.getOfferIntentVideoCheckLP(OfferVideoPlayView.this);
                    if (intent != null) {
                        loggedStartActivity(OfferVideoPlayView.this, intent);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Cannot start activity! please re-check!");
                }
            }
            // The event is posted and the activity finished whether or not a launch happened.
            analytics(builder);
            finish();

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Popup display status follows visibility: false while paused, true while resumed.
        SSBPOfferManager.setOfferPopupDisplayStatus(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        SSBPOfferManager.setOfferPopupDisplayStatus(true);
    }

    @Override
    public void onDestroy() {
        // The YouTube view's player is released before the manager is asked to handle any queued
        // offer.
        mYoutubePlayer.release();

        SSBPOfferManager.processQueueIfExisted();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back runs the close listener first so the close event is posted, then the default back
        // handling runs.
        mCloseLayout.performClick();
        super.onBackPressed();
    }
}
