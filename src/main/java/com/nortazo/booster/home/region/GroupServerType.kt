package com.nortazo.booster.home.region

import androidx.annotation.Keep
import enums.CodedEnum
import kotlinx.serialization.Serializable
import serializers.GroupServerTypeSerializer

/** The kind of a server in a group, an open integer code like the app's other coded types. */
@Keep
@Serializable(with = GroupServerTypeSerializer::class)
open class GroupServerType(override val code: Int) : CodedEnum()
