/*
 * Holds a user group's name, extra info, group ID and list of content IDs, and carries it across
 * Android parcels as one keyed Bundle. writeToParcel fills the Bundle and turns the list into a
 * LongArray. CREATOR rebuilds the object through the private Parcel and Bundle constructors and
 * turns the array back into a List. A null Bundle or missing keys yield 0, empty strings or an
 * empty list.
 */
package jp.valnerio.entities.coordination

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import util001.framework.init.StringConstantsSix

/**
 * ユーザーグループ情報。
 * Parcelableインタフェースを実装しているため、パーセル化可能。
 *
 * @param id ユーザーグループID
 * @param name ユーザーグループ名
 * @param extraInfo ユーザーグループ拡張情報
 * @param groupId グループID
 * @param contentIds コンテンツ情報IDリスト
 */
data class UserGroupInfo(

    /** ユーザーグループID */
    var id: Long,

    /** ユーザーグループ名 */
    var name: String = "",

    /** ユーザーグループ拡張情報 */
    var extraInfo: String = "",

    /** グループID */
    var groupId: Long,

    /** コンテンツ情報IDリスト */
    var contentIds: List<Long>

) : Parcelable {

    /**
     * Bundle(バンドル) からのインスタンス生成
     * @param bundle Bundle(バンドル)
     */
    private constructor(bundle: Bundle?) : this(
        bundle?.getLong(StringConstantsSix.KEY_ID) ?: 0,
        bundle?.getString("name") ?: "",
        bundle?.getString("extraInfo") ?: "",
        bundle?.getLong("groupId") ?: 0,
        bundle?.getLongArray("contentIds")?.toList() ?: emptyList()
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
        return 0
    }

    /**
     * {@inheritDoc}
     */
    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        val bundle = Bundle()
        // The ID uses the shared StringConstantsSix.KEY_ID key, and the Bundle constructor must
        // read it with that same key.
        bundle.putLong(StringConstantsSix.KEY_ID, this.id)
        bundle.putString("name", this.name)
        bundle.putString("extraInfo", this.extraInfo)
        bundle.putLong("groupId", this.groupId)
        // Bundle has no typed putter for a list of Long, so a primitive array is stored instead;
        // for example, listOf(3L, 7L) becomes longArrayOf(3, 7), and toList() restores the same
        // list when reading.
        bundle.putLongArray("contentIds", this.contentIds.toLongArray())
        outParcel.writeBundle(bundle)
    }

    /** コンパニオンオブジェクト */
    companion object {
        /** [Parcelable.Creator] */
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserGroupInfo> {
            override fun createFromParcel(source: Parcel): UserGroupInfo {
                // Reads the single-Bundle format that writeToParcel produces.
                return UserGroupInfo(source)
            }

            override fun newArray(size: Int): Array<UserGroupInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
