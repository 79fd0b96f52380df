/*
 * Serializes CodedEnum types as bare JSON integers. Each object below passes a serial name, a
 * lambda listing its known instances and a constructor for any other code. An unrecognised code
 * from the server therefore decodes to a fresh instance instead of failing. Encoding writes only
 * the code back.
 */
package serializers

import com.nortazo.booster.data.authentication.LoginProviderType
import com.nortazo.booster.data.user.IpAddressType
import com.nortazo.booster.home.region.GroupServerType
import com.nortazo.booster.home.region.VpnProtocol
import com.nortazo.booster.sub.data.SimplePlanDuration
import com.nortazo.booster.sub.data.Status
import com.nortazo.booster.sub.data.SubExternalPaymentMethodType
import com.nortazo.booster.sub.data.SubOrderPaymentType
import com.nortazo.booster.sub.data.SubPaymentChannel
import com.nortazo.booster.sub.data.SubPaymentMethodType
import com.nortazo.booster.sub.data.SubTier
import enums.CodedEnum
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Decodes a JSON integer to the known object with that code, or to a plain instance for any other
 * code; encodes the code back.
 */
open class CodedSerializer<T : CodedEnum>(
    serialName: String,
    private val known: () -> List<T>,
    private val create: (Int) -> T,
) : KSerializer<T> {
    /**
     * Describes the value as a primitive Int, matching the decodeInt and encodeInt calls.
     */
    override val descriptor = PrimitiveSerialDescriptor(serialName, PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): T {
        val code = decoder.decodeInt()
        // known() is called on each decode, and the first instance with that code wins. For
        // IpAddressTypeSerializer, Ipv6's code returns that same object, while a code none of the
        // three has returns IpAddressType(code).
        return known().firstOrNull { it.code == code } ?: create(code)
    }

    /**
     * A null code is written as 0 and reads back as the known instance with code 0, or as
     * create(0) when there is none.
     */
    override fun serialize(encoder: Encoder, value: T) = encoder.encodeInt(value.code ?: 0)
}

/**
 * Eight known instances, compared in the order listed.
 */
object LoginProviderTypeSerializer : CodedSerializer<LoginProviderType>("LoginProviderType", {
    listOf(LoginProviderType.Code1Type, LoginProviderType.Code2Type, LoginProviderType.Code3Type, LoginProviderType.Code4Type, LoginProviderType.Code5Type, LoginProviderType.Code6Type, LoginProviderType.Code7Type, LoginProviderType.Code8Type)
}, ::LoginProviderType)

object IpAddressTypeSerializer : CodedSerializer<IpAddressType>("IpAddressType", {
    listOf(IpAddressType.Unspecified, IpAddressType.Ipv4, IpAddressType.Ipv6)
}, ::IpAddressType)

object VpnProtocolSerializer : CodedSerializer<VpnProtocol>("VpnProtocol", {
    listOf(VpnProtocol.VpnProtocolCode1, VpnProtocol.VpnProtocolCode2, VpnProtocol.VpnProtocolCode3)
}, ::VpnProtocol)

/**
 * There are no known instances, so every code builds a new GroupServerType.
 */
object GroupServerTypeSerializer : CodedSerializer<GroupServerType>("GroupServerType", { emptyList() }, ::GroupServerType)

object SimplePlanDurationSerializer : CodedSerializer<SimplePlanDuration>("SimplePlanDuration", {
    listOf(SimplePlanDuration.One, SimplePlanDuration.Two, SimplePlanDuration.Three, SimplePlanDuration.Four)
}, ::SimplePlanDuration)

/**
 * The serial name differs from the class name Status.
 */
object StatusSerializer : CodedSerializer<Status>("PaymentStatus", {
    listOf(Status.NegativeOne, Status.Zero, Status.One)
}, ::Status)

/**
 * Only one instance is known; any other code builds a new one.
 */
object SubExternalPaymentMethodTypeSerializer : CodedSerializer<SubExternalPaymentMethodType>(
    "SubExternalPaymentMethodType", { listOf(SubExternalPaymentMethodType.Two) }, ::SubExternalPaymentMethodType,
)

object SubOrderPaymentTypeSerializer : CodedSerializer<SubOrderPaymentType>("SubOrderPaymentType", {
    listOf(SubOrderPaymentType.Start, SubOrderPaymentType.Renewal, SubOrderPaymentType.Upgrade, SubOrderPaymentType.ServerResource, SubOrderPaymentType.Puzzle, SubOrderPaymentType.TrailPlan)
}, ::SubOrderPaymentType)

object SubPaymentChannelSerializer : CodedSerializer<SubPaymentChannel>("SubPaymentChannel", {
    listOf(SubPaymentChannel.Channel201, SubPaymentChannel.Channel202, SubPaymentChannel.Channel301)
}, ::SubPaymentChannel)

/**
 * Six known instances; codes outside them build new ones.
 */
object SubPaymentMethodTypeSerializer : CodedSerializer<SubPaymentMethodType>("SubPaymentMethodType", {
    listOf(SubPaymentMethodType.Method1, SubPaymentMethodType.Method101, SubPaymentMethodType.Method102, SubPaymentMethodType.Method1001, SubPaymentMethodType.Method1002, SubPaymentMethodType.Method10001)
}, ::SubPaymentMethodType)

object SubTierSerializer : CodedSerializer<SubTier>("SubTier", {
    listOf(SubTier.Tier1, SubTier.Tier2, SubTier.Tier3, SubTier.Tier4)
}, ::SubTier)
