/*
 * A redeem request holding a reward id, sent as reward_id, and a count.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class RedeemRequest(@SerialName("reward_id") val rewardId: Int, val count: Int)
