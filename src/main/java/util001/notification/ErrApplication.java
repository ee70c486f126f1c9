/*
 * Application subclass that starts error reporting from attachBaseContext, which Android runs
 * before onCreate.
 */
package util001.notification;

import android.content.Context;

import jp.co.calralio.milemobile.EntryApplication;

//------------------------------------------------------------
// AndroidManifest.xmlでApplicationをこれに設定しておくと、共通で使用可
//------------------------------------------------------------
public class ErrApplication extends EntryApplication {

    // ここでエラーレポートを開始する
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super so ErrReport receives an application whose base context is already
        // set.
        ErrReport.start(this);
    }

    public void xinitx1_0_00() {
    }
}
