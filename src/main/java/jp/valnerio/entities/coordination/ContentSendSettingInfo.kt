/*
 * Holds content notification display settings and carries them across process or component
 * boundaries by packing every field into one Bundle inside the Parcel. writeToParcel and the
 * private Bundle constructor must use the same keys, and CREATOR rebuilds instances through the
 * Parcel constructor, which reads that Bundle back.
 */
package jp.valnerio.entities.coordination

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * コンテンツ通知設定情報
 *
 * @property popupDay 表示曜日
 * @property popupStartTime 表示開始時間
 * @property popupEndTime 表示終了時間
 * @property isNopopNatlholiday 休日除外有無
 * @property nopopDate 配信除外日
 */
data class ContentSendSettingInfo(
    var popupDay: String = "",
    var popupStartTime: String = "",
    var popupEndTime: String = "",
    var isNopopNatlholiday: Int = 0,
    var nopopDate: String = "") : Parcelable {

    // --------------------
    // constructor
    // --------------------

    private constructor(bundle: Bundle?) : this(
        bundle?.getString("popupDay") ?: "",
        bundle?.getString("popupStartTime") ?: "",
        bundle?.getString("popupEndTime") ?: "",
        bundle?.getInt("isNopopNatlholiday") ?: 0,
        bundle?.getString("nopopDate") ?: ""
    )

    /**
     * A null Bundle, or a Bundle missing a key, falls back to empty strings and 0 through the
     * elvis defaults.
     */
    private constructor(inParcel: Parcel) : this(inParcel.readBundle())

    // --------------------
    // method
    // --------------------

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        // Renaming a key here without the same change in the Bundle constructor makes that field
        // read back as its default.
        val bundle = Bundle().apply {
            putString("popupDay", popupDay)
            putString("popupStartTime", popupStartTime)
            putString("popupEndTime", popupEndTime)
            putInt("isNopopNatlholiday", isNopopNatlholiday)
            putString("nopopDate", nopopDate)
        }
        // Each object is written as exactly one Bundle, so the reader needs exactly one readBundle
        // call per object.
        outParcel.writeBundle(bundle)
    }

    // --------------------
    // companion object
    // --------------------

    companion object {

        // CREATOR
        @JvmField
        val CREATOR = object : Parcelable.Creator<ContentSendSettingInfo> {
            override fun createFromParcel(source: Parcel): ContentSendSettingInfo {
                return ContentSendSettingInfo(source)
            }
            override fun newArray(size: Int): Array<ContentSendSettingInfo?> {
                return arrayOfNulls(size)
            }
        }

    }

}
