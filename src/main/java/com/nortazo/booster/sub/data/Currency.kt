/*
 * Serializable record pairing an integer id with a string code.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
class Currency(
    val id: Int,
    val code: String
)
