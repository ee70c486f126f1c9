/*
 * Holds one notified content item as plain fields and carries it across Android parcels by packing
 * every field into a single Bundle under string keys. writeToParcel builds that Bundle, and
 * CREATOR.createFromParcel reads it back through the private Parcel constructor, which hands it to
 * the Bundle constructor. Each key written must match the key read, because a missing key quietly
 * falls back to 0 or an empty string.
 */
package jp.valnerio.entities.coordination

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import util001.framework.init.CommonStrings

/**
 * 通知済みコンテンツ情報。
 * Parcelableインタフェースを実装しているため、パーセル化可能。
 *
 * @param id コンテンツ情報ID
 * @param url URL
 * @param richUrl リッチコンテンツURL
 * @param imageUrl 画像URL
 * @param title タイトル
 * @param message 本文
 * @param thumbnailRect サムネイル矩形
 * @param sendCategory 送信種別
 * @param sendDatetime 送信日時
 */
data class NotifiedContentInfo(
    /** コンテンツ情報ID */
    var id: Long = 0,

    /** URL */
    var url: String = "",

    /** リッチコンテンツURL */
    var richUrl: String = "",

    /** 画像URL */
    var imageUrl: String = "",

    /** タイトル */
    var title: String = "",

    /** 本文 */
    var message: String = "",

    /** サムネイル矩形 */
    var thumbnailRect: String = "",

    /** 送信種別 */
    var sendCategory: Int = 0,

    /** 送信日時 */
    var sendDatetime: String = ""

) : Parcelable {

    /**
     * Bundle(バンドル) からのインスタンス生成
     * @param bundle Bundle(バンドル)
     */
    private constructor(bundle: Bundle?) : this(
        bundle?.getLong("id") ?: 0,
        bundle?.getString(CommonStrings.KEY_URL) ?: "",
        bundle?.getString("richUrl") ?: "",
        bundle?.getString("imageUrl") ?: "",
        bundle?.getString(CommonStrings.KEY_TITLE) ?: "",
        bundle?.getString("message") ?: "",
        bundle?.getString("thumbnailRect") ?: "",
        bundle?.getInt("sendCategory") ?: 0,
        bundle?.getString("sendDatetime") ?: ""
    )

    /**
     * Parcel(パーセル) からのインスタンス生成
     * @param inParcel Parcel(パーセル)
     */
    private constructor(inParcel: Parcel) : this(inParcel.readBundle())

    /**
     * {@inheritDoc}
     */
    override fun describeContents(): Int {
        // Zero means the flattened content holds no special objects such as file descriptors.
        return 0
    }

    /**
     * {@inheritDoc}
     */
    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        // Fields go into a keyed Bundle rather than straight into the parcel, so their order here
        // need not match the reading constructor; only each key must match its counterpart there,
        // e.g. KEY_URL for url.
        val bundle = Bundle()
        bundle.putLong("id", this.id)
        bundle.putString(CommonStrings.KEY_URL, this.url)
        bundle.putString("richUrl", this.richUrl)
        bundle.putString("imageUrl", this.imageUrl)
        bundle.putString(CommonStrings.KEY_TITLE, this.title)
        bundle.putString("message", this.message)
        bundle.putString("thumbnailRect", this.thumbnailRect)
        bundle.putInt("sendCategory", this.sendCategory)
        bundle.putString("sendDatetime", this.sendDatetime)
        // Only this one Bundle is written, so reading must consume exactly one Bundle, as the
        // Parcel constructor does.
        outParcel.writeBundle(bundle)
    }

    /** コンパニオンオブジェクト */
    companion object {
        /** [Parcelable.Creator] */
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotifiedContentInfo> {
            override fun createFromParcel(source: Parcel): NotifiedContentInfo {
                // A null Bundle from readBundle gives every field its default, e.g. id 0 and title
                // empty.
                return NotifiedContentInfo(source)
            }

            override fun newArray(size: Int): Array<NotifiedContentInfo?> {
                // Returns a null-filled array of the requested size.
                return arrayOfNulls(size)
            }
        }
    }
}
