/*
 * Builds its whole view in code: a black FrameLayout with one card that fills it and a close
 * button over the top end corner. The card is taken from the companion's first resource, in the
 * order static, HTML, iframe. When the companion has none of these, or there is no companion, a
 * centered title takes its place. The ad objects travel in the argument Bundle, so instances come
 * from newInstance and onCreateView reads them back.
 */
package com.jalreza.vast_player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalreza.common.Intent;
import com.jalreza.vast_player.vast.Companion;
import com.jalreza.vast_player.vast.InLine;
import com.jalreza.vast_player.vast.VideoClicks;

/**
 * The end card shown when the video is over: the companion's resource (image, HTML or iframe), or
 * the ad's title (opening the video's click-through) when there is no companion, with a close button that ends the ad.
 */
public class VastCompanionFragment extends Fragment {
    /**
     * Keys of the three Serializable arguments; newInstance writes them and onCreateView reads
     * them, so both must use the same keys.
     */
    private static final String ARG_INLINE = "ADSTIR_VAST_COMPANION_INLINE";
    private static final String ARG_COMPANION = "ADSTIR_VAST_COMPANION";
    private static final String ARG_VIDEO_CLICKS = "ADSTIR_VAST_COMPANION_VIDEO_CLICKS";

    public static VastCompanionFragment newInstance(InLine inLine, Companion companion, VideoClicks videoClicks) {
        VastCompanionFragment fragment = new VastCompanionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_INLINE, inLine);
        args.putSerializable(ARG_COMPANION, companion);
        args.putSerializable(ARG_VIDEO_CLICKS, videoClicks);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty because the system recreates fragments through it; the arguments
     * Bundle then supplies the state.
     */
    public VastCompanionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.BLACK);
        Bundle args = requireArguments();
        InLine inLine = (InLine) args.getSerializable(ARG_INLINE);
        Companion companion = (Companion) args.getSerializable(ARG_COMPANION);

        View card = null;
        // A companion with none of the three resources leaves card null and falls through to the
        // title.
        if (companion != null) {
            if (companion.getStaticResource() != null) {
                card = new StaticResourceView(requireContext(), companion.getStaticResource(), Color.BLACK);
            } else if (companion.getHtmlResource() != null) {
                card = new HtmlResourceView(requireContext(), companion.getHtmlResource());
            } else if (companion.getiFrameResource() != null) {
                card = new IFrameResourceView(requireContext(), companion.getiFrameResource());
            }
        }
        if (card == null) {
            TextView title = new TextView(requireContext());
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER);
            // Without an InLine or its AdTitle the text stays empty, but the view still fills the
            // screen.
            if (inLine != null && inLine.getAdTitle() != null) {
                title.setText(inLine.getAdTitle().getContent());
            }
            // The title is clickable only when a ClickThrough exists, and its macros are expanded
            // when it is tapped, not when the view is built.
            final VideoClicks videoClicks = (VideoClicks) args.getSerializable(ARG_VIDEO_CLICKS);
            if (videoClicks != null && videoClicks.getClickThrough() != null) {
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = AdstirVastAdMacroConverter.ConvertVideoMacro(videoClicks.getClickThrough().getContent());
                        Intent.send(requireActivity(), android.content.Intent.ACTION_VIEW, url, null, null, 0);
                    }
                });
            }
            card = title;
        }
        // Added before the close button, because a FrameLayout draws later children on top and the
        // button must stay visible over the card.
        root.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        Button close = new Button(requireContext());
        close.setText("\u00d7");
        close.setContentDescription("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the hosting activity instead of just removing the fragment, which ends
                // the whole ad screen.
                requireActivity().finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }
}
