/*
 * Describes one release, decoded by kotlinx.serialization from snake_case JSON keys and also
 * passable through an Android Parcel; no field has a default, so every key must be present in the
 * JSON.
 */
package com.nortazo.booster.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class RemoteAppRelease(
    @SerialName("ver_code")
    val verCode: Long,
    @SerialName("ver_name")
    val verName: String,
    val notes: String,
    val time: Long,
    @SerialName("required_ver_code")
    val requiredVerCode: Long
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RemoteAppRelease> = object : Parcelable.Creator<RemoteAppRelease> {
            override fun createFromParcel(parcel: Parcel): RemoteAppRelease {
                // Reads fields in exactly the order writeToParcel writes them (long, string,
                // string, long, long); the !! throws if either string comes back null.
                return RemoteAppRelease(
                    parcel.readLong(), parcel.readString()!!, parcel.readString()!!,
                    parcel.readLong(), parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<RemoteAppRelease?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to the field order here must be mirrored in createFromParcel, or values land in
     * the wrong fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(verCode)
        out.writeString(verName)
        out.writeString(notes)
        out.writeLong(time)
        out.writeLong(requiredVerCode)
    }
}
