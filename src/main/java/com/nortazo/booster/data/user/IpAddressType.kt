/*
 * Models an IP address kind as a coded value serialized through IpAddressTypeSerializer, with
 * nested objects giving codes 0, 1 and 2.
 */
package com.nortazo.booster.data.user

import androidx.annotation.Keep

import codes.CodedType

import kotlinx.serialization.Serializable

import serializers.IpAddressTypeSerializer

@Serializable(with = IpAddressTypeSerializer::class)
@Keep
open class IpAddressType(override val code: Int): CodedType() {

    companion object


    object Unspecified : IpAddressType(0)
    object Ipv4 : IpAddressType(1)
    object Ipv6 : IpAddressType(2)


}
