/*
 * Builds the overlay drawn over a VAST linear ad. It holds the ad's icons, a remaining-time
 * counter, a volume button, a skip button, and an optional title, description, call-to-action
 * button and icon image taken from the player ad parameters. newInstance puts the Linear and the
 * duration into the arguments, onCreate reads them back, and onCreateView builds the views from
 * them. As a VastMediaPlayerListener it passes each playback position to its icon views, shows the
 * skip button once the skip offset has passed, and refreshes the counter. Taps are sent to the
 * listener set through setVastAdDisplayFragmentListener.
 */
package com.jalreza.vast_player;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalreza.common.view.ImageViewAsync;
import com.jalreza.develop.adstirwebviewsdk.R;
import com.jalreza.vast_player.vast.Icon;
import com.jalreza.vast_player.vast.InLine;
import com.jalreza.vast_player.vast.Linear;
import com.jalreza.vast_player.vast.PlayerAdParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VastAdDisplayFragment extends Fragment implements VastMediaPlayerListener {
    private static final String ADSTIR_VAST_AD_DISPLAY_FRAGMENT_LINEAR = "ADSTIR_VAST_AD_DISPLAY_FRAGMENT_LINEAR";
    private static final String ADSTIR_VAST_AD_DISPLAY_FRAGMENT_DURATION = "ADSTIR_VAST_AD_DISPLAY_FRAGMENT_DURATION";
    /**
     * Every tap handler checks this for null, so taps made before a listener is set are dropped.
     */
    private VastAdDisplayFragmentListener listener = null;
    private TextView remain;
    private int duration;
    private Button skipButton;
    private Linear mLinear;

    /**
     * Filled in onCreateView and walked on each position update, so icons follow playback time.
     */
    private final List<VastIconView> iconViews = new ArrayList<>();

    public static VastAdDisplayFragment newInstance(Linear linear, int duration) {
        VastAdDisplayFragment fragment = new VastAdDisplayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ADSTIR_VAST_AD_DISPLAY_FRAGMENT_LINEAR, linear);
        // The int is boxed to Integer and stored as Serializable; onCreate casts it back.
        args.putSerializable(ADSTIR_VAST_AD_DISPLAY_FRAGMENT_DURATION, duration);
        fragment.setArguments(args);
        return fragment;
    }

    public VastAdDisplayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance, because onCreateView reads mLinear
        // without a null check.
        if (getArguments() != null) {
            mLinear = (Linear) getArguments().getSerializable(ADSTIR_VAST_AD_DISPLAY_FRAGMENT_LINEAR);
            duration = (Integer) getArguments().getSerializable(ADSTIR_VAST_AD_DISPLAY_FRAGMENT_DURATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vast_ad_display, container, false);

        Context context = getContext();
        // With no attached context, the inflated layout is returned without any overlay views.
        if (context == null) {
            return view;
        }
        RelativeLayout relativeFrameLayout = (RelativeLayout)view.findViewById(R.id.adstirVastAdDisplayRelativeFrameLayout);
        RelativeLayout.LayoutParams params;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // -1 means there is no icon in that corner; generated view ids are positive, so they never
        // clash with it.
        int iconIdBR = -1;
        int iconIdBL = -1;
        if (mLinear.getIcons() != null) {
            for (Icon icon : mLinear.getIcons().getIcon()) {
                VastIconView iconView = new VastIconView(context, icon);
                params = iconView.getLayoutParams(context, displayMetrics);

                iconViews.add(iconView);

                // Only the bottom corners are recorded, because the counter and volume button sit
                // on the bottom edge next to those icons. If several icons share a corner, the
                // last one's id is used.
                switch (iconView.getDisplayPosition()) {
                    case TOP_RIGHT: {
                        break;
                    }
                    case BOTTOM_RIGHT: {
                        iconIdBR = iconView.getId();
                        break;
                    }
                    case TOP_LEFT: {
                        break;
                    }
                    case BOTTOM_LEFT: {
                        iconIdBL = iconView.getId();
                        break;
                    }
                    case FREE: {
                        break;
                    }
                }

                // Icons are added in order, so a later icon draws over an earlier one where they
                // overlap.
                relativeFrameLayout.addView(iconView, params);
            }
        }


        // ビデオ再生時間表示
        remain = new TextView(getContext());
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 右下にアイコンが表示される場合はその左に配置
        if (iconIdBR != -1) {
            // The counter sits just left of the bottom-right icon, or against the right edge when
            // there is none.
            params.addRule(RelativeLayout.LEFT_OF, iconIdBR);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The padding is 10 dp on the right and 5 dp at the bottom; at density 2.0 that is 20 px
        // and 10 px.
        remain.setPadding(0, 0, (int) (10.0f * displayMetrics.density), (int) (5.0f * displayMetrics.density));
        // This placeholder shows until the first position update.
        remain.setText("00:00");
        remain.setTextColor(Color.WHITE);
        remain.setVisibility(View.VISIBLE);

        relativeFrameLayout.addView(remain, params);

        // 音量ボタン表示
        VastVolumeButtonView volumeButton = new VastVolumeButtonView(getContext(), true);
        // The button is 50 dp square, for example 150 px at density 3.0.
        int size = (int) (50.0f * displayMetrics.density);
        params = new RelativeLayout.LayoutParams(size, size);

        if (iconIdBL != -1) {
            // The button sits right of the bottom-left icon, or against the left edge when there
            // is none.
            params.addRule(RelativeLayout.RIGHT_OF, iconIdBL);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        relativeFrameLayout.addView(volumeButton, params);
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The cast holds because this listener is attached only to volumeButton.
                    listener.onClickVolumeButton((VastVolumeButtonView)v);
                }
            }
        });

        // スキップボタン表示
        skipButton = (Button)view.findViewById(R.id.adstir_vast_ad_display_skip_button);
        // A non-negative skip offset makes the ad skippable. The button is wired up but kept
        // INVISIBLE, still taking its space, until updateCurrentPosition reveals it. A negative
        // offset removes the button from the layout with GONE.
        if (mLinear.getSkipoffsetMM() >= 0) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickSkipButton(v);
                    }
                }
            });

            skipButton.setVisibility(View.INVISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }

        final TextView titleView = (TextView)view.findViewById(R.id.adstirVastAdDisplayTitleTextView);
        final TextView descriptionView = (TextView)view.findViewById(R.id.adstirVastAdDisplayDescriptionTextView);
        final Button callToActionButton = (Button)view.findViewById(R.id.adstirVastAdDisplayCallToActionButton);
        FrameLayout iconView = (FrameLayout) view.findViewById(R.id.adstirVastAdDisplayIconView);
        View backgroundView = view.findViewById(R.id.adstirVastAdDisplayBackgroundView);

        // Without player ad parameters the info views are removed and setup stops. The icons,
        // counter, volume and skip button are already in place.
        if (mLinear.getAdParameters() == null || mLinear.getAdParameters().getPlayerAdParameters() == null) {
            backgroundView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            callToActionButton.setVisibility(View.GONE);

            return view;
        }

        final PlayerAdParameters playerAdParameters = mLinear.getAdParameters().getPlayerAdParameters();
        InLine inLine;
        // Walks three parent levels up from the Linear and casts the result to InLine. If any
        // level is null, there is no InLine fallback for the title and description.
        if (mLinear.getParent()!=null && mLinear.getParent().getParent()!=null && mLinear.getParent().getParent().getParent() != null) {
            inLine = (InLine) mLinear.getParent().getParent().getParent();
        } else {
            inLine = null;
        }

        // 動画クリック時のイベント設定
        if (playerAdParameters.isEnableViewClick()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickVideo(v);
                    }
                }
            });
        }

        // アドタイトル
        if (!playerAdParameters.isShowAdTitle()) {
            // INVISIBLE keeps the view's space in the layout, unlike the GONE used when there are
            // no parameters.
            titleView.setVisibility(View.INVISIBLE);
        } else {
            if (playerAdParameters.getAdTitle() != null) {
                titleView.setText(playerAdParameters.getAdTitle().getContent());
            } else if (inLine != null) {
                // Falls back to the InLine ad title when the parameters have none. If neither
                // exists, the text stays as the layout defines it.
                titleView.setText(inLine.getAdTitle().getContent());
            }
        }

        // アド説明文
        if (!playerAdParameters.isShowDescription()) {
            descriptionView.setVisibility(View.INVISIBLE);
        } else {
            if (playerAdParameters.getDescription() != null) {
                descriptionView.setText(playerAdParameters.getDescription().getContent());
            } else if (inLine != null && inLine.getDescription() != null) {
                descriptionView.setText(inLine.getDescription().getContent());
            }
        }

        // CTAボタン
        if (!playerAdParameters.isShowCtaButton()) {
            callToActionButton.setVisibility(View.INVISIBLE);
        } else {
            // The call-to-action button reports through onClickVideo, the same as a tap on the
            // video, with the button as the view.
            callToActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickVideo(v);
                    }
                }
            });

            if (playerAdParameters.getCtaButton() != null) {
                callToActionButton.setText(playerAdParameters.getCtaButton().getContent());
            }
        }

        // アイコン
        if (!playerAdParameters.isShowIconImage()) {
            iconView.setVisibility(View.INVISIBLE);
        } else {
            if (playerAdParameters.getIconImage() != null) {
                // The icon image is loaded from the parameter content into the frame.
                iconView.addView(new ImageViewAsync(getContext(), playerAdParameters.getIconImage().getContent()));
            }
        }
        return view;
    }

    public void setVastAdDisplayFragmentListener(VastAdDisplayFragmentListener listener) {
        this.listener = listener;
    }


    @Override
    public void updateCurrentPosition(int currentPosition) {
        // Updates that arrive before the arguments were read are ignored.
        if (mLinear == null) {
            return;
        }

        for (VastIconView iconView : iconViews) {
            iconView.updateCurrentPosition(currentPosition);
        }

        // The test is strictly greater-than, so with a 5000 ms offset the button appears on the
        // first update past 5000. Only an INVISIBLE button is revealed, so a GONE, non-skippable
        // button stays gone.
        if (currentPosition > mLinear.getSkipoffsetMM()) {
            if (skipButton.getVisibility() == View.INVISIBLE) {
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        // Example: duration 30000 and position 12400 give 17.6 s remaining, so min is 0, sec is
        // round(17.6) = 18, and the text is "00:18".
        float secondRemain = (duration - currentPosition) / 1000.0f;
        int min = (int)Math.floor(secondRemain / 60.0f);
        int sec = Math.round(secondRemain % 60.0f);
        // A fixed locale keeps the digit formatting independent of the device locale.
        remain.setText(String.format(Locale.JAPAN, "%02d:%02d", min, sec));
    }

    public interface VastAdDisplayFragmentListener {
        void onClickSkipButton(View view);
        void onClickVideo(View view);
        void onClickVolumeButton(VastVolumeButtonView view);
    }
}
