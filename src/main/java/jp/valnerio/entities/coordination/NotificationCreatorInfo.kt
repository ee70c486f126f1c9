/*
 * Records which app created a notification by wrapping a PendingIntent and exposing its creator
 * package name. fromContext builds that PendingIntent from the caller's Context. The instance is
 * Parcelable because it stores the PendingIntent in a single Bundle, which is read back with an
 * explicit class loader.
 */
package jp.valnerio.entities.coordination

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * 通知作成元情報
 *
 * @property pendingIntent 作成元パッケージを示すPendingIntent
 */
class NotificationCreatorInfo(private val pendingIntent: PendingIntent?) :
    Parcelable {

    // --------------------
    // constructor
    // --------------------

    private constructor(bundle: Bundle?) : this(bundle?.getParcelable<PendingIntent>("pendingIntent"))
    /**
     * Passing a class loader lets the Bundle unmarshal the stored PendingIntent Parcelable.
     */
    private constructor(inParcel: Parcel) : this(inParcel.readBundle(Companion.javaClass.classLoader))


    // --------------------
    // method
    // --------------------

    override fun describeContents(): Int {
        return 0
    }

    /** 作成元パッケージ名 */
    val packageName: String
        get() = pendingIntent?.creatorPackage ?: ""

    /**
     * A null pendingIntent is stored as null, so after reading back, packageName returns an empty
     * string.
     */
    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        val bundle = Bundle().apply {
            putParcelable("pendingIntent", pendingIntent)
        }
        outParcel.writeBundle(bundle)
    }


    // --------------------
    // companion object
    // --------------------

    companion object {

        // CREATOR
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationCreatorInfo> {
            override fun createFromParcel(source: Parcel): NotificationCreatorInfo {
                return NotificationCreatorInfo(source)
            }
            override fun newArray(size: Int): Array<NotificationCreatorInfo?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromContext(context: Context): NotificationCreatorInfo {
            // Request code 0 with an empty Intent yields a broadcast PendingIntent whose
            // creatorPackage is the package of the app that owns the given Context. FLAG_IMMUTABLE
            // keeps the receiving side from altering it.
            return NotificationCreatorInfo(
                PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        }

    }

}
