/*
 * Runs process startup in attachBaseContext, which Android calls before onCreate: the instance is
 * stored in the static mContext, then load.entry, the ErrUtil/ErrReport setup and both
 * embedded-init hooks are called in a fixed order.
 */
package jp.co.calralio.milemobile;

import android.app.Application;
import android.content.Context;

import util001.framework.load;
import util001.notification.ErrReport;
import util001.notification.ErrUtil;

public class EntryApplication extends Application {
    public static Context mContext;

    // Instance-level embedded initialization hook (empty here).
    public void embeddedInit() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Assigned first, so any code in the later calls that reads mContext already sees this
        // instance.
        mContext = this;
        load.entry();
        // optMode is set before ErrReport.start runs.
        ErrUtil.optMode = 0;
        ErrReport.start(this);
        MainApplication.staticEmbeddedInit();
        embeddedInit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
