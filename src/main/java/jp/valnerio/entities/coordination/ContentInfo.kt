/*
 * Holds one content item's delivery data, built either from a server JSON reply by fromRemoteJson
 * or from a Parcel. Parceling packs every field into a single Bundle under string keys, and the
 * private Bundle constructor reads the same keys back, so a key added or renamed in writeToParcel
 * must change there too. The url and title entries use the keys held in BA.XB and BA.VB rather
 * than literals, and both sides must use the same constant.
 */
package jp.valnerio.entities.coordination

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import jp.valnerio.utils.LibraryUtil
import org.json.JSONObject
import util001.framework.init.BA

/**
 * コンテント情報
 */
data class ContentInfo(
    var id: Long,   // コンテントID
    var url: String = "",       // コンテントのURL
    var richUrl: String = "",   // リッチコンテントのURL
    var imageUrl: String = "",  // 画像コンテントのURL
    var title: String = "",     // コンテントのタイトル / 通知のタイトル
    var message: String = "",   // 通知のメッセージ
    var thumbnailRect: String = "",  // サムネイル表示範囲情報
    var popupInterval: Int = 0, // ポップアップ抑制時間
    var popupEvent: Int = 0,    // 表示するイベント
    var pubFrom: String = "",   // 公開開始
    var pubTo: String = "",     // 公開終了
    var sendSettings: List<ContentSendSettingInfo> = emptyList(),    // 対象情報
    var groupId: Long = 0,      // コンテントグループID
    var userGroupId: Long = 0   // ユーザーグループID
) : Parcelable {

    /**
     * Reads the whole object as the one Bundle that writeToParcel wrote. The class loader is
     * passed so that the nested ContentSendSettingInfo list can be rebuilt.
     */
    private constructor(parcel: Parcel) : this(parcel.readBundle(ContentInfo::class.java.classLoader))

    /**
     * A null bundle yields id 0, empty strings, zero counts and an empty list. In a present
     * bundle, a missing key makes getLong and getInt return 0 and getString return null, which the
     * elvis turns into an empty string.
     */
    private constructor(bundle: Bundle?) : this(
        id = bundle?.getLong("id") ?: 0,
        url = bundle?.getString(BA.XB) ?: "",
        richUrl = bundle?.getString("richUrl") ?: "",
        imageUrl = bundle?.getString("imageUrl") ?: "",
        title =  bundle?.getString(BA.VB) ?: "",
        message = bundle?.getString("message") ?: "",
        thumbnailRect = bundle?.getString("thumbnailRect") ?: "",
        popupInterval = bundle?.getInt("popupInterval") ?: 0,
        popupEvent = bundle?.getInt("popupEvent") ?: 0,
        pubFrom = bundle?.getString("pubFrom") ?: "",
        pubTo = bundle?.getString("pubTo") ?: "",
        sendSettings = bundle?.getParcelableArrayList<ContentSendSettingInfo>("sendSettings") ?: emptyList(),
        groupId = bundle?.getLong("groupId") ?: 0,
        userGroupId = bundle?.getLong("userGroupId") ?: 0
    )

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        val bundle = Bundle()
        bundle.putLong("id", id)
        bundle.putString(BA.XB, url)
        bundle.putString("richUrl", richUrl)
        bundle.putString("imageUrl", imageUrl)
        bundle.putString(BA.VB, title)
        bundle.putString("message", message)
        bundle.putString("thumbnailRect", thumbnailRect)
        bundle.putInt("popupInterval", popupInterval)
        bundle.putInt("popupEvent", popupEvent)
        bundle.putString("pubFrom", pubFrom)
        bundle.putString("pubTo", pubTo)
        // The list is copied into an ArrayList because Bundle stores parcelable lists only as
        // ArrayList. An empty list still writes an entry.
        bundle.putParcelableArrayList("sendSettings", ArrayList(sendSettings))
        bundle.putLong("groupId", groupId)
        bundle.putLong("userGroupId", userGroupId)
        // Wrapping everything in one Bundle keeps the read side key-based, so the order of the put
        // calls does not matter.
        outParcel.writeBundle(bundle)
    }

    companion object {

        @JvmField
        val CREATOR = object: Parcelable.Creator<ContentInfo> {
            override fun createFromParcel(source: Parcel): ContentInfo
            {
                // Delegates to the private Parcel constructor, which unpacks the Bundle.
                return ContentInfo(source)
            }
            override fun newArray(size: Int): Array<out ContentInfo?>
            {
                return arrayOfNulls(size)
            }
        }

        /**
         * JSONデータからデータクラスに変換(クラスメソッド用)
         */
        @JvmStatic
        fun fromRemoteJson(jsonString: String): ContentInfo? {
            // Any exception, such as malformed JSON or a missing "content" object, makes the
            // method return null instead of throwing.
            try {
                val jsonObject = JSONObject(jsonString)
                // 配信先ユーザーグループID
                LibraryUtil.getJsonLong(jsonObject, "usergroup_id")
                // Content fields sit inside the nested "content" object, while the user group ID
                // is read from the top level. Fields not set here, such as popupInterval, pubFrom
                // and sendSettings, keep their defaults, and groupId is fixed to 0.
                val jsonContent = jsonObject.getJSONObject("content")
                return ContentInfo(
                            id = LibraryUtil.getJsonLong(jsonContent, "content_id"),
                            url = LibraryUtil.getJsonString(jsonContent, "content_url_android"),
                            richUrl = LibraryUtil.getJsonString(jsonContent, "content_rich_url_android"),
                            title = LibraryUtil.getJsonString(jsonContent, "content_title"),
                            message = LibraryUtil.getJsonString(jsonContent, "content_msg"),
                            imageUrl = LibraryUtil.getJsonString(jsonContent, "content_img_url_android"),
                            thumbnailRect = LibraryUtil.getJsonString(jsonContent, "content_thumbnail_rect_android"),
                            groupId = 0,
                            userGroupId = LibraryUtil.getJsonLong(jsonObject, "usergroup_id")
                        )
            } catch (e: Exception) {
                return null
            }
        }
    }
}
