/*
 * Serializable wrapper whose promotions field decodes into a list of PromotionsM entries.
 */
package com.nortazo.booster.mine.promo

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
class PromotionsList(
    val promotions: List<PromotionsM>
)
