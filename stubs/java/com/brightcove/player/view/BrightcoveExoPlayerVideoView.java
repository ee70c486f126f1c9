// Stand-in for the Brightcove player SDK's BrightcoveExoPlayerVideoView (not served by a public registry): a
// plain view that hands the videos added to it to Android's own VideoView, which plays HLS streams.
package com.brightcove.player.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

public class BrightcoveExoPlayerVideoView extends FrameLayout {
    private final VideoView videoView;
    private final List<Video> videos = new ArrayList<>();

    public BrightcoveExoPlayerVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMediaController(MediaController controller) {
        videoView.setMediaController(controller);
    }

    /** Adds a video to the playlist; the first one added is the one that plays. */
    public void add(Video video) {
        videos.add(video);
        // Later videos are only stored and never played here, unlike the SDK's playlist.
        if (videos.size() == 1) {
            videoView.setVideoURI(Uri.parse(video.getUrl()));
        }
    }

    /** Empties the playlist and stops playback, so the next video added is the one that plays. */
    public void clear() {
        videos.clear();
        videoView.stopPlayback();
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }
}
