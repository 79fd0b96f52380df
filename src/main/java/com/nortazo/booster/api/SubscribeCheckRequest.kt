package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 订阅状态检查请求
 */
@Serializable
@Keep
class SubscribeCheckRequest(
    @SerialName("subscription_id")
    val subscriptionId: Int,
)
