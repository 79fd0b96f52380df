/*
 * Serializable request body holding a single uuid string, kept through code shrinking by @Keep.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
class BarcodeSignInRequest(val uuid: String)
