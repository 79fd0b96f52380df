/*
 * Serializable promotion record whose JSON keys often differ from its property names, so
 * SerialName annotations do the mapping.
 */
package com.nortazo.booster.mine.promo

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding maps type to code, description to desc, image_app_unique_id to uuid, and publish_time
 * and create_time to publishtime and createtime.
 */
@Serializable
@Keep
class PromotionsM(
    val id: Int,                                    // 活动id
    @SerialName("type")
    val code: Int,        // 活动类型code
    val name: String,                               // 活动标题
    @SerialName("description")
    val desc: String,                           // 活动描述
    val content: String,                            // 活动内容
    @SerialName("image_app_unique_id")
    val uuid: String,                      // 活动图片id
    @SerialName("publish_time")
    val publishtime: Int,                     // 发布时间戳
    @SerialName("create_time")
    val createtime: String,                     // 创建日期
    val status: Int,
)
