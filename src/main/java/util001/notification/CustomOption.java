package util001.notification;

// 通知機能のカスタム設定（ErrUtil.setOptionで参照）
public class CustomOption {
    // 「optMode」：指定された値による以下パラメータの自動設定
    // 0 = No effect.
    // 1 = toast, API 33 or higher.
    // 2 = directdispo, API 33 or higher.
    // 101 = old finish methods partly, API 33 or higher.
    // 102 = old finish methods partly, no background notification, API 33 or higher.
    public static int optMode = 1;

    // 「minApiNewNotif」：通知の書き方を新試行にする時に参照するAPIレベル
    public static int minApiNewNotif = 21;
    // 「minApiNewFinMethods」：終了処理の書き方を新試行にする時に参照するAPIレベル
    public static int minApiNewFinMethods = 21;
}
