/*
 * Tracks whether the app is in the foreground by counting started-but-not-stopped activities
 * through Application lifecycle callbacks. It also checks, group by group, which runtime
 * permissions are still missing, and hands off to the ISSBPSdk to ask for them. Only the start and
 * stop callbacks change state, so the count stays correct only if every start it sees is paired
 * with a stop. That means the adapter must be registered before any activity starts; otherwise the
 * count can drop below zero.
 */
package jp.dormelix.ssbp.lite;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import jp.dormelix.ssbp.core.logger.LogUtil;

class SSBPActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {

    /**
     * Order matters: isForeground compares ordinals, so every value declared after BACKGROUND
     * counts as foreground, and BACKGROUND must stay first.
     */
    public enum AppStatus {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND;
    }

    public boolean isForeground() {
        return mAppStatus.ordinal() > AppStatus.BACKGROUND.ordinal();
    }
    private AppStatus mAppStatus = AppStatus.BACKGROUND;
    private int running = 0;

    private final ISSBPSdk mSSBPSdk;

    public SSBPActivityLifecycleAdapter(ISSBPSdk mSSBPSdk) {
        this.mSSBPSdk = mSSBPSdk;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (1, RETURNED_TO_FOREGROUND), then B starts (2, FOREGROUND). When A
        // stops, the count is 1 and the status stays FOREGROUND. When B stops, the count is 0 and
        // the status becomes BACKGROUND.
        running++;
        if (running == 1) {
            mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
        } else if (running > 1) {
            mAppStatus = AppStatus.FOREGROUND;
        }
        LogUtil.v("[onActivityStarted] Running= %s", running);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        running--;
        LogUtil.v("[onActivityStopped] Running = %s", running);
        // The status drops only when no started activity remains.
        if (running == 0) {
            mAppStatus = AppStatus.BACKGROUND;
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void requestPermission(Activity activity) {
        mSSBPSdk.requestPermission(activity);
    }

    /**
     * Checks the location, nearby and notification groups in that order. At the first group with a
     * missing permission it delegates to the SDK and returns false; it returns true only when
     * every group that applies to this OS level is granted.
     */
    public boolean requirePermission(Activity activity) {
        if (PermissionUtils.shouldAskPermission()) {
            String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                    PermissionUtils.LOCATION_PERMISSION :
                    PermissionUtils.LOCATION_PERMISSION_Q;
            // On R and later the foreground-only array replaces the Q array, so background
            // location is not part of this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permissions = PermissionUtils.FG_LOCATION_PERMISSION_R;
            }

            if (PermissionUtils.shouldAskPermissions(activity, permissions)) {
                mSSBPSdk.requirePermission(activity);
                return false;
            }

            // Bluetooth scan and connect permissions are checked only where they exist, from S
            // onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions = PermissionUtils.NEARBY_PERMISSION;
                if (PermissionUtils.shouldAskPermissions(activity, permissions)) {
                    mSSBPSdk.requirePermission(activity);
                    return false;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = PermissionUtils.POST_NOTIFICATIONS_PERMISSION;
                if (PermissionUtils.shouldAskPermissions(activity, permissions)) {
                    mSSBPSdk.requirePermission(activity);
                    return false;
                }
            }

        }

        return true;
    }
}
