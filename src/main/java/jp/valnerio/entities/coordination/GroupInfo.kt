/*
 * Holds group data, including lists of content IDs and user group IDs, and makes it Parcelable by
 * writing all fields into a single Bundle. The lists travel as LongArrays and are turned back into
 * Lists on read. The private Bundle constructor and writeToParcel share the keys, and CREATOR goes
 * through the Parcel constructor.
 */
package jp.valnerio.entities.coordination

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * グループ情報
 *
 * @property id グループID
 * @property name グループ名
 * @property type グループタイプ
 * @property extraInfo サーバ送信情報
 * @property contentIds コンテンツIDのリスト
 * @property userGroupIds ユーザーグループIDのリスト
 */
data class GroupInfo(
    var id: Long,
    var name: String = "",
    var type: String = "",
    var extraInfo: String = "",
    var contentIds: List<Long>,
    var userGroupIds: List<Long>) : Parcelable {


    // --------------------
    // constructor
    // --------------------

    private constructor(bundle: Bundle?) : this(
        bundle?.getLong("id") ?: 0L,
        bundle?.getString("name") ?: "",
        bundle?.getString("type") ?: "",
        bundle?.getString("extraInfo") ?: "",
        bundle?.getLongArray("contentIds")?.toList() ?: emptyList(),
        bundle?.getLongArray("userGroupIds")?.toList() ?: emptyList()
    )

    /**
     * If the Bundle read here is null, id becomes 0 and both lists become empty lists.
     */
    private constructor(inParcel: Parcel) : this(inParcel.readBundle())


    // --------------------
    // method
    // --------------------

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        val bundle = Bundle().apply {
            putLong("id", id)
            putString("name", name)
            putString("type", type)
            putString("extraInfo", extraInfo)
            // Converting to LongArray keeps element order and duplicates, so listOf(3L, 3L) reads
            // back as listOf(3L, 3L), and an empty list reads back as an empty list.
            putLongArray("contentIds", contentIds.toLongArray())
            putLongArray("userGroupIds", userGroupIds.toLongArray())
        }
        outParcel.writeBundle(bundle)
    }


    // --------------------
    // companion object
    // --------------------

    companion object {

        // CREATOR
        @JvmField
        val CREATOR = object : Parcelable.Creator<GroupInfo> {
            override fun createFromParcel(source: Parcel): GroupInfo {
                // Delegates to the Parcel constructor, which reads back the Bundle written by
                // writeToParcel.
                return GroupInfo(source)
            }
            override fun newArray(size: Int): Array<GroupInfo?> {
                return arrayOfNulls(size)
            }
        }

    }

}
