/*
 * Serializable request body carrying one Long timestamp field and nothing else.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
class EchoRequest(val timestamp: Long)
