/*
 * Announcement data read from JSON, with publish_time mapped to publishTime. It is parcelable so
 * it can travel in intent extras.
 */
package com.nortazo.booster.mine.bulletin

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
@Parcelize
data class RemoteAnnouncement(
    val id: Int,
    val title: String,
    val content: String,
    @SerialName("publish_time")
    val publishTime: Long,
) : Parcelable
