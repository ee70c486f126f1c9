/*
 * Tracks a set of views and reports, through a listener, the largest fraction of any tracked
 * view's area that is currently visible on screen. A single pre-draw listener on the top view tree
 * throttles the work: a draw schedules one check on the main thread 250 ms later, and further
 * draws before that check starts are ignored. Views are held weakly, and a view that has not been
 * re-added within the last 50 additions is trimmed. destroy detaches the listener and drops the
 * callback.
 */
package com.jalreza.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class VisibilityCheck {
    /**
     * Delay between a draw and the check it schedules, so scheduled checks run at most about once
     * per interval.
     */
    private static final int VISIBILITY_THROTTLE_MILLIS = 250;

    private VisibilityTrackerListener mVisibilityTrackerListener;
    /**
     * True from the moment the runnable is posted until it starts; it blocks duplicate posts.
     */
    private boolean mIsVisibilityScheduled;

    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;

    /**
     * Held weakly so the tracker does not keep a discarded view tree's observer alive. A live
     * referent also means an observer is already attached.
     */
    WeakReference<ViewTreeObserver> mWeakViewTreeObserver;
    private final Handler mVisibilityHandler;
    private final VisibilityRunnable mVisibilityRunnable;

    /**
     * WeakHashMap keys let garbage-collected views drop out without a call to removeView.
     */
    private final Map<View, TrackingInfo> mTrackedViews;
    private final VisibilityChecker mVisibilityChecker;

    /**
     * On every 50th addView, entries last added more than 50 additions ago are removed.
     */
    static final int NUM_ACCESSES_BEFORE_TRIMMING = 50;
    private long mAccessCounter = 0;
    /**
     * Scratch list, so removals happen after iterating the map rather than during the iteration.
     */
    private final ArrayList<View> mTrimmedViews;

    public VisibilityCheck(Activity activity) {
        this.mWeakViewTreeObserver = new WeakReference(null);
        this.mVisibilityHandler = new Handler(Looper.getMainLooper());
        this.mVisibilityRunnable = new VisibilityRunnable();
        this.mTrackedViews = new WeakHashMap(10);
        this.mVisibilityChecker = new VisibilityChecker();
        this.mTrimmedViews = new ArrayList(NUM_ACCESSES_BEFORE_TRIMMING);

        // Attaches to the activity's content view; because the view is null, there is no fallback
        // if that content view is missing.
        setViewTreeObserver(activity, null);
    }

    public interface VisibilityTrackerListener {
        /**
         * Receives a fraction of the view's area rather than a percent, so 0.5 means half is
         * visible.
         */
        void getVisibleArea(double visibleArea);
    }

    class VisibilityRunnable implements Runnable {
        public void run() {
            // The flag is cleared first, so a draw during this run can schedule the next check.
            mIsVisibilityScheduled = false;

            double maxArea = 0;
            for (Map.Entry<View, TrackingInfo> entry : mTrackedViews.entrySet()) {
                View view = entry.getKey();
                int minVisiblePercent = entry.getValue().mMinViewablePercent;
                int minInvisiblePercent = entry.getValue().mMaxInvisiblePercent;
                View rootView = entry.getValue().mRootView;

                double visibleAreaPercent =
                        mVisibilityChecker.getVisibleAreaPercent(
                                rootView,
                                view
                        );

                // Keeps the largest percentage; WeakHashMap iteration order is unspecified.
                maxArea = Math.max(maxArea, visibleAreaPercent);
            }

            // The listener gets 0 when no views are tracked or none is visible.
            if (mVisibilityTrackerListener != null) {
                mVisibilityTrackerListener.getVisibleArea(maxArea);
            }
        }
    }

    /**
     * Non-Activity contexts, such as an application context, return null so that the view-based
     * fallback is used.
     */
    private static View getRootViewFromActivity(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }

        return ((Activity) context)
                .getWindow()
               .getDecorView()
               .findViewById(android.R.id.content);
    }

    private static View getRootViewFromView(View view) {
        if (view == null) {
            return null;
        }

        ViewCompat.isAttachedToWindow(view);
        View parentView = view.getRootView();
        if (parentView == null) {
            return null;
        }

        // Prefers the content container inside the root view; otherwise the root itself is used.
        View contentView = parentView.findViewById(android.R.id.content);
        if (contentView != null) {
            return contentView;
        }

        return parentView;
    }

    @Nullable
    public static View getTopmostView(@Nullable Context context, @Nullable View friendlyObstructionView) {
        View activityView = getRootViewFromActivity(context);
        View fallbackView = getRootViewFromView(friendlyObstructionView);

        // The activity's content view wins, and the view's root is used only when the context is
        // not an Activity.
        return activityView == null ? fallbackView : activityView;
    }

    private void scheduleVisibilityCheck() {
        // Coalesces bursts, so many pre-draw callbacks within the delay produce a single check.
        if (mIsVisibilityScheduled) {
            return;
        }

        mIsVisibilityScheduled = true;
        mVisibilityHandler.postDelayed(mVisibilityRunnable, VISIBILITY_THROTTLE_MILLIS);
    }

    /**
     * ViewTreeObserver と OnPreDrawListener のセットを行う。
     *
     * @param context  View にアクセスするための取得元となるView を含む Context。
     * @param mainView ターゲットの View。
     */
    private void setViewTreeObserver(Context context, View mainView) {
        // Created once and kept, so destroy removes the same instance that was added.
        if (this.mOnPreDrawListener == null) {
            this.mOnPreDrawListener =
                    new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            scheduleVisibilityCheck();
                            return true;
                        }
                    };
        }

        // Only one observer is attached per tracker; while the stored one is alive later calls add
        // nothing, and the listener is created only once, so destroy removes the attached
        // listener.
        ViewTreeObserver alternateViewTreeObserver = mWeakViewTreeObserver.get();
        if (alternateViewTreeObserver != null
                && alternateViewTreeObserver.isAlive()) {
            return;
        }

        // メインビューから参照する
        View topView = getTopmostView(context, mainView);
        ViewTreeObserver topViewTreeObserver = null;
        if (topView == null) {
            return;
        } else {
            topViewTreeObserver = topView.getViewTreeObserver();
        }

        // A dead observer cannot take listeners. Nothing is stored, so a later addView tries
        // again.
        if (!topViewTreeObserver.isAlive()) {
            return;
        }

        mWeakViewTreeObserver = new WeakReference(topViewTreeObserver);

        // OnPreDrawListenerのセットを行う。
        topViewTreeObserver.addOnPreDrawListener(mOnPreDrawListener);
    }

    /**
     * Entries whose mAccessOrder is below unusedThreshold were last added more than 50 additions
     * ago.
     */
    private void trimTrackedViews(long unusedThreshold) {
        for (Map.Entry<View, TrackingInfo> entry : mTrackedViews.entrySet()) {
            if (entry.getValue().mAccessOrder < unusedThreshold) {
                mTrimmedViews.add(entry.getKey());
            }
        }

        // Removal happens after the first loop so the map is not changed while it is being
        // iterated.
        for (View view : mTrimmedViews) {
            removeView(view);
        }

        mTrimmedViews.clear();
    }

    public void addView(View view, int minVisiblePercent) {
        addView(view, view, minVisiblePercent);
    }

    public void addView(View rootView, View view, int minVisiblePercent) {
        addView(rootView, view, minVisiblePercent, minVisiblePercent);
    }
    /**
     * minInvisiblePercent is capped at minVisiblePercent.
     */
    public void addView(View rootView, View view, int minVisiblePercent, int minInvisiblePercent) {
        setViewTreeObserver(view.getContext(), view);

        TrackingInfo trackingInfo = mTrackedViews.get(view);
        // A new view triggers a throttled check right away. Re-adding an existing view only
        // refreshes its settings and its access order.
        if (trackingInfo == null) {
            trackingInfo = new TrackingInfo();
            mTrackedViews.put(view, trackingInfo);
            scheduleVisibilityCheck();
        }

        int maxInvisiblePercent = Math.min(minInvisiblePercent, minVisiblePercent);
        trackingInfo.mRootView = rootView;
        trackingInfo.mMinViewablePercent = minVisiblePercent;
        trackingInfo.mMaxInvisiblePercent = maxInvisiblePercent;
        trackingInfo.mAccessOrder = mAccessCounter;
        mAccessCounter++;

        // Example: when the counter reaches 100, the threshold is 50, so views whose last add had
        // order 0–49 are dropped and those at 50–99 stay.
        if (mAccessCounter % NUM_ACCESSES_BEFORE_TRIMMING == 0) {
            long unusedThreshold = mAccessCounter - NUM_ACCESSES_BEFORE_TRIMMING;
            trimTrackedViews(unusedThreshold);
        }
    }

    void clear() {
        mTrackedViews.clear();
        mVisibilityHandler.removeMessages(0);
        // Reset so that the next draw can schedule a check again.
        mIsVisibilityScheduled = false;
    }

    public void destroy() {
        clear();
        ViewTreeObserver viewTreeObserver = mWeakViewTreeObserver.get();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(mOnPreDrawListener);
        }

        // After destroy no observer is held, so a later addView would attach the kept listener to
        // a fresh observer.
        mWeakViewTreeObserver.clear();
        mVisibilityTrackerListener = null;
    }

    public void removeView(View view) {
        mTrackedViews.remove(view);
    }

    /**
     * Runs the check synchronously on the caller's thread and bypasses the throttle.
     */
    public void runCheck() {
        if (mVisibilityRunnable == null) return;
        mVisibilityRunnable.run();
    }

    public void setVisibilityTrackerListener(VisibilityTrackerListener listener) {
        this.mVisibilityTrackerListener = listener;
    }

    static class TrackingInfo {
        /**
         * Must have a parent for the tracked view to count as visible.
         */
        View mRootView;
        int mMinViewablePercent;
        int mMaxInvisiblePercent;
        /**
         * Counter value at the view's last addView, compared against the trim threshold.
         */
        long mAccessOrder;

        TrackingInfo() {
        }
    }

    static class VisibilityChecker {
        /**
         * Reused for each measurement to avoid allocating a Rect per check.
         */
        private final Rect mClipRect;

        VisibilityChecker() {
            this.mClipRect = new Rect();
        }

        double getVisibleAreaPercent(View rootView, View view) {
            double maxArea = 0.0;
            // Null views and views that are not VISIBLE count as 0. rootView must be non-null once
            // this branch is entered.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                // A root view without a parent is treated as detached and reports 0.
                if (rootView.getParent() == null) {
                    return maxArea;
                }

                // false means no part of the view is on screen.
                if (!view.getGlobalVisibleRect(this.mClipRect)) {
                    return maxArea;
                }

                // 表示領域の面積と View 全体の面積の比率
                long visibleViewArea =
                        (long) this.mClipRect.height() * this.mClipRect.width();
                // Example: a 100×200 view showing a 100×50 strip gives 5000 / 20000 = 0.25. The
                // long products keep large views from overflowing int.
                long totalViewArea = (long) view.getHeight() * view.getWidth();
                maxArea = (double) visibleViewArea / totalViewArea;
            }
            return maxArea;
        }
    }
}
