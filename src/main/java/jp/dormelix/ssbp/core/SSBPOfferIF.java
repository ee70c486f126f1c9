/*
 * Keeps a local store of offers in step with the offers the app receives, and tells a listener
 * when offers arrive. addOffers turns each incoming SSBPOffer into a TSsbpOffer through
 * checkOffer, then addOffer merges it into the store, and checkAmisOffers may report a URL. The
 * read methods load stored offers by action, beacon, geofence or id. Before returning them, they
 * recompute each offer's time-based status with checkOfferStatus and write back any change. All
 * work goes through one shared instance, so the listener and mRepeatOffer set on it affect every
 * later addOffer call.
 */
package jp.dormelix.ssbp.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jp.dormelix.ssbp.core.db.SsbpOfferDbHelper;
import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.core.listener.SSBPOfferListener;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.core.model.SSBPStore;
import jp.dormelix.ssbp.lite.SSBPScannerManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SSBPOfferIF {

    public static final String TAG = "SSBPOfferIF - ";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SSBPOfferIF instance = null;
    private Context mContext = null;
    private SSBPOfferListener mListener = null;
    /**
     * Read only by addOffer, when this is true, an offer with a non-blank used time reaches the
     * listener again only after the scanner manager's waitTime has passed.
     */
    public boolean mRepeatOffer = false;

    private SSBPOfferIF() {
    }

    private SSBPOfferIF(Context context) {
        mContext = context;
    }

    /**
     * The context given on the first call is the one kept, as its application context, and later
     * calls ignore their argument. A null context on that first call throws.
     */
    public static SSBPOfferIF getInstance(Context context) {
        if (instance == null) {
            synchronized (SSBPOfferIF.class) {
                if (instance == null) {
                    instance = new SSBPOfferIF(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public synchronized void setListener(SSBPOfferListener mListener) {
        this.mListener = mListener;
    }

    // オファー一覧取得
    public List<TSsbpOffer> getInnerOffers(final String action) {
        LogUtil.w(TAG, "getInnerOffers - action=" + action);

        List<TSsbpOffer> offerList;
        // A null or empty action returns every stored offer, not none.
        if (TextUtils.isEmpty(action)) {
            offerList = SsbpOfferDbHelper.getInstance(mContext).getAll();
        } else {
            offerList = SsbpOfferDbHelper.getInstance(mContext).getActions(action);
        }

        if (offerList != null) {
            for (TSsbpOffer offer : offerList) {
                // An offer with status 1 is never recomputed here. Any other status is refreshed
                // from its start and end times. It is only written back when a date could be read,
                // and the returned objects carry the new status.
                if (offer.status != 1) {
                    int status = checkOfferStatus(offer);

                    if (status != -1) {
                        offer.status = status;
                        SsbpOfferDbHelper.getInstance(mContext).update(offer);
                    }
                }
            }
        }
        return offerList;

    }

    // ビーコン対応オファー一覧取得
    public List<TSsbpOffer> getInnerBeaconOffers(String uuid, String major, String minor) {
        LogUtil.w(TAG, "getInnerBeaconOffers - uuid" + uuid + " - major=" + major + " - minor=" + minor);

        // Same status refresh as getInnerOffers, applied to the offers matched by the beacon's
        // uuid, major and minor.
        List<TSsbpOffer> offerList = SsbpOfferDbHelper.getInstance(mContext)
                .getBeacons(uuid, major, minor);
        if (offerList != null) {
            for (TSsbpOffer offer : offerList) {
                if (offer.status != 1) {
                    int status = checkOfferStatus(offer);

                    if (status != -1) {
                        offer.status = status;
                        SsbpOfferDbHelper.getInstance(mContext).update(offer);
                    }
                }
            }
        }
        return offerList;
    }

    // ビーコン対応オファー一覧取得
    public List<TSsbpOffer> getInnerBeaconOffers(String beaconId) {
        LogUtil.w(TAG, "getInnerBeaconOffers - beaconId" + beaconId);

        // Same lookup and status refresh, keyed by the stored beacon id instead of uuid, major and
        // minor.
        List<TSsbpOffer> offerList = SsbpOfferDbHelper.getInstance(mContext)
                .getBeacons(beaconId);
        if (offerList != null) {
            for (TSsbpOffer offer : offerList) {
                if (offer.status != 1) {
                    int status = checkOfferStatus(offer);

                    if (status != -1) {
                        offer.status = status;
                        SsbpOfferDbHelper.getInstance(mContext).update(offer);
                    }
                }
            }
        }
        return offerList;
    }

    // ジオフェンス対応オファー一覧取得
    public List<TSsbpOffer> getInnerGeofenceOffers(String geofenceId) {
        LogUtil.w(TAG, "getInnerGeofenceffers - geofenceId" + geofenceId);

        // Same status refresh, applied to the offers stored under this geofence id.
        List<TSsbpOffer> offerList = SsbpOfferDbHelper.getInstance(mContext)
                .getGeofences(geofenceId);
        if (offerList != null) {
            for (TSsbpOffer offer : offerList) {
                if (offer.status != 1) {
                    int status = checkOfferStatus(offer);

                    if (status != -1) {
                        offer.status = status;
                        SsbpOfferDbHelper.getInstance(mContext).update(offer);
                    }
                }
            }
        }
        return offerList;
    }

    // オファー取得
    public TSsbpOffer getInnerOffer(String offerId) {
        // A null from the lookup is returned as is. A found offer gets the same status refresh as
        // the list methods before it is returned.
        TSsbpOffer offer = SsbpOfferDbHelper.getInstance(mContext).findByOfferID(offerId);
        if (offer != null) {
            if (offer.status != 1) {
                int status = checkOfferStatus(offer);

                if (status != -1) {
                    offer.status = status;
                    SsbpOfferDbHelper.getInstance(mContext).update(offer);
                }
            }
        }
        return offer;
    }

    // オファー変換（DBには追加しない）
    public TSsbpOffer parserOffer(SSBPOffer offer) {
        // Passing isInner false means the converted offer is not stored, but it still starts from
        // the stored row when one exists, so it keeps that row's status.
        return checkOffer(offer, null, null, false);
    }

    // オファー変換（DBには追加しない）
    public TSsbpOffer parserOffer(SSBPOffer offer, TSsbpBeacon beacon) {
        return checkOffer(offer, beacon, null, false);
    }


    // 使用済みマーク
    public boolean useOffer(String offerId) {
        LogUtil.w(TAG, "useOffer - offerId" + offerId);

        return SsbpOfferDbHelper.getInstance(mContext).use(offerId);
    }

    // オファー削除
    public boolean removeOffer(String offerId) {
        return SsbpOfferDbHelper.getInstance(mContext).remove(offerId);
    }

    // オファー一括追加
    public void addOffers(List<SSBPOffer> offers, TSsbpBeacon beacon, String geofenceId) {
        // A null list is ignored. Each null entry makes checkOffer return null, and both later
        // steps skip that null.
        if (offers == null) {
            return;
        }
        for (SSBPOffer offer : offers) {
            // Storing with addOffer, and any listener callback, happens inside checkOffer, before
            // the URL check below.
            TSsbpOffer ssui_offer = checkOffer(offer, beacon, geofenceId, true);
            checkAmisOffers(ssui_offer);
        }
    }

    public void clearAllOffer() {
        // Drops the whole offer database, so every stored status and used mark is lost along with
        // the offers.
        SsbpOfferDbHelper.getInstance(mContext).dropDatabase(mContext);
    }

    /**
     * SSBPOfferをTSsbpOfferに変換し、isInnerがtrueの場合はDBに追加する。
     */
    private TSsbpOffer checkOffer(SSBPOffer offer, TSsbpBeacon beacon, String geofenceId, boolean isInner) {

        if (offer == null) {
            return null;
        }
        // An existing row is reused so its status and other stored fields carry over. Only a new
        // offer starts with status 0.
        TSsbpOffer dbOffer = SsbpOfferDbHelper.getInstance(mContext).findByOfferID(offer.getOfferId());
        if (dbOffer == null) {
            dbOffer = new TSsbpOffer();
            dbOffer.status = 0;
        }

        // The beacon id is cleared and the geofence id is overwritten on every conversion, even
        // when geofenceId is null. Without a beacon, uuid, major and minor keep whatever the
        // stored row had.
        dbOffer.beaconId = "";
        dbOffer.geofenceId = geofenceId;
        if (beacon != null) {
            dbOffer.beaconId = beacon.beaconId;
            dbOffer.uuid = beacon.uuid;
            dbOffer.major = beacon.major;
            dbOffer.minor = beacon.minor;
        }

        dbOffer.offerId = offer.getOfferId();
        dbOffer.offerName = offer.getOfferName();
        dbOffer.offerAction = offer.getOfferAction();

        JSONObject textObj = new JSONObject();
        JSONObject linkObj = new JSONObject();
        // Pairs become one JSON object per list. A repeated key keeps the last value, and a pair
        // that put rejects is logged and skipped.
        for (SSBPStore entity : offer.getOfferTexts()) {
            try {
                textObj.put(entity.getKey(), entity.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (SSBPStore entity : offer.getOfferLinks()) {
            try {
                linkObj.put(entity.getKey(), entity.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        dbOffer.offerTexts = textObj.toString();
        dbOffer.offerLinks = linkObj.toString();

        // Dates are stored as UTC strings, and checkOfferStatus parses them back the same way.
        dbOffer.offerStartAt = SSBPUtility.makeUTCDateTimeToString(offer.getOfferStartAt());
        dbOffer.offerEndAt = SSBPUtility.makeUTCDateTimeToString(offer.getOfferEndAt());

        if (isInner) {
            addOffer(dbOffer);
        }
        return dbOffer;
    }




    // オファーステータス生成
    private int checkOfferStatus(TSsbpOffer offer) {
        // Returns 2 when the offer has not started, 3 when it has ended, 0 when it is running, and
        // -1 when the dates cannot be compared.
        Date now = new Date();

        Date dateStart = SSBPUtility.makeUTCDateTimeFromString(offer.offerStartAt);
        Date dateEnd = SSBPUtility.makeUTCDateTimeFromString(offer.offerEndAt);

        int status;
        boolean isNotStarted = false;
        boolean isFinished = false;

        try {
            // Any exception here, such as a null parsed date, becomes -1, and callers then leave
            // the stored status unchanged.
            isNotStarted = dateStart.getTime() > now.getTime();
            isFinished = dateEnd.getTime() < now.getTime();
        } catch (Exception e) {
            return -1;
        }

        // Not started is tested first. So for start tomorrow and end yesterday, the result is 2,
        // not 3.
        if (isNotStarted) {
            status = 2;
        } else if (isFinished) {
            status = 3;
        } else {
            status = 0;
        }

        return status;
    }

    public void addOffer(TSsbpOffer offer) {

        if (offer == null) {
            return;
        }

        // A new offer is stored as given, without a status recompute, and is always passed to the
        // listener.
        TSsbpOffer dbOffer = SsbpOfferDbHelper.getInstance(mContext).findByOfferID(offer.offerId);
        if (dbOffer == null) {
            SsbpOfferDbHelper.getInstance(mContext).add(offer);
            if (mListener != null) {
                mListener.ssbpOfferAddOffer(offer.offerId, offer);
            }
            return;
        }

        // Each field of the stored row is compared with the incoming value and then overwritten,
        // so isChange is true if any field differs.
        boolean isChange = false;
        if (!Objects.equals(dbOffer.offerId, offer.offerId)) {
            isChange = true;
        }
        dbOffer.offerId = offer.offerId;
        if (!Objects.equals(dbOffer.offerName, offer.offerName)) {
            isChange = true;
        }
        dbOffer.offerName = offer.offerName;
        if (!Objects.equals(dbOffer.offerAction, offer.offerAction)) {
            isChange = true;
        }
        dbOffer.offerAction = offer.offerAction;
        if (!Objects.equals(dbOffer.offerTexts, offer.offerTexts)) {
            isChange = true;
        }
        dbOffer.offerTexts = offer.offerTexts;
        if (!Objects.equals(dbOffer.offerLinks, offer.offerLinks)) {
            isChange = true;
        }
        dbOffer.offerLinks = offer.offerLinks;
        if (!Objects.equals(dbOffer.offerStartAt, offer.offerStartAt)) {
            isChange = true;
        }
        dbOffer.offerStartAt = offer.offerStartAt;
        if (!Objects.equals(dbOffer.offerEndAt, offer.offerEndAt)) {
            isChange = true;
        }
        dbOffer.offerEndAt = offer.offerEndAt;

        if (!Objects.equals(dbOffer.beaconId, offer.beaconId)) {
            isChange = true;
        }
        dbOffer.beaconId = offer.beaconId;
        if (!Objects.equals(dbOffer.geofenceId, offer.geofenceId)) {
            isChange = true;
        }
        dbOffer.geofenceId = offer.geofenceId;
        if (!Objects.equals(dbOffer.uuid, offer.uuid)) {
            isChange = true;
        }
        dbOffer.uuid = offer.uuid;
        if (!Objects.equals(dbOffer.major, offer.major)) {
            isChange = true;
        }
        dbOffer.major = offer.major;
        if (!Objects.equals(dbOffer.minor, offer.minor)) {
            isChange = true;
        }
        dbOffer.minor = offer.minor;


        // ステータスの変更
        if (dbOffer.status != 1) {
            // Same rule as the read methods. Status 1 stays, and a status differing from the
            // stored one also counts as a change.
            int status = checkOfferStatus(dbOffer);
            if (status != -1) {
                if (dbOffer.status != status) {
                    isChange = true;
                }
                dbOffer.status = status;
            }
        }

        // 変更があればDBを更新
        if (isChange) {
            // Without any difference the database write is skipped, but the listener step below
            // still runs.
            SsbpOfferDbHelper.getInstance(mContext).update(dbOffer);
        }

        if (mListener != null) {

            // The listener always gets the incoming offer, not the merged stored row. With repeat
            // off, it is notified every time.
            if (!mRepeatOffer) {
                mListener.ssbpOfferAddOffer(offer.offerId, offer);
            } else {
                if (dbOffer.used == null) {
                    mListener.ssbpOfferAddOffer(offer.offerId, offer);
                } else {

                    // A blank used value counts as never used, so the offer is reported at once.
                    if (dbOffer.used.trim().length() <= 0) {
                        mListener.ssbpOfferAddOffer(offer.offerId, offer);
                    } else {
                        // If parsing fails, timeDiff stays 0. With waitTime 0 the offer is still
                        // reported, and with any positive waitTime it is not.
                        long timeDiff = 0;

                        try {
                            Date dbDate = SSBPDateTime.convertDateStringToDate(dbOffer.used, "yyyy-MM-dd HH:mm:ss");

                            // The current time is formatted as a UTC string and reparsed with the
                            // default-locale pattern, so it is compared in the same form as the
                            // stored used string.
                            String currentDate = SSBPUtility.makeUTCDateTimeToString(new Date(System.currentTimeMillis()));
                            Date currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(currentDate);

                            long diff = SSBPDateTime.getDiffTime(dbDate, currentDateTime);
                            timeDiff = diff;

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // A negative waitTime never reports a used offer. For example, with
                        // waitTime 0 every used offer is reported, since any timeDiff of 0 or more
                        // passes.
                        if (SSBPScannerManager.getInstance(mContext).waitTime >= 0) {
                            if (timeDiff >= SSBPScannerManager.getInstance(mContext).waitTime) {
                                mListener.ssbpOfferAddOffer(offer.offerId, offer);
                            }
                        }

                    }
                }
            }
        }
    }

    private void checkAmisOffers(TSsbpOffer offer) {

        if (offer == null) {
            return;
        }
        // The action must equal "amis" exactly. Because of startsWith, both http and https URLs
        // pass.
        if (Objects.equals(offer.offerAction, "amis") && offer.getOfferUrl().startsWith("http")) {
            if (mListener != null) {
                mListener.ssbpOfferGetURL(offer.offerAction, offer.getOfferUrl());
            }
        }
    }

    private int strToInt(String value) {
        int result = 0;
        // Null or empty gives 0. Any other text that is not a whole number throws
        // NumberFormatException.
        if (value != null && !"".equals(value)) {
            result = Integer.parseInt(value);
        }
        return result;
    }

    /**
     * InputStreamの内容をバイト配列に変換する。
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception {
        // Reads 1024 bytes at a time until read returns -1, so the whole stream is buffered in
        // memory. The input stream is left open for the caller to close.
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
        // collected bytes.
        outStream.close();
        return outStream.toByteArray();
    }
}
