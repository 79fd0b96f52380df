/*
 * Checks how wire types convert through AppJson and Parcel. Coded status values keep unknown
 * codes, and parcelled coded objects compare equal by code. Requests encode with snake_case keys
 * and leave out nulls, and responses tolerate unknown and missing keys.
 */
package com.nortazo.booster

import android.app.Application
import android.os.Parcel
import com.nortazo.booster.api.SignInRequest
import com.nortazo.booster.data.authentication.LoginProviderType
import com.nortazo.booster.home.barcode.BarcodeSignInStatus
import com.nortazo.booster.home.barcode.RemoteBarcodeSignInStatus
import com.nortazo.booster.sub.data.SimplePlanDuration
import com.nortazo.booster.sub.data.SubTier
import kotlinx.serialization.encodeToString
import network.AppJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WireTypesTest {

    @Test
    fun codedTypeDecodesKnownAndUnknownCodesAndEncodesBack() {
        // Code 2 decodes to the Confirmed singleton itself. The unmapped code 7 still decodes to a
        // value that keeps 7 and writes it back, and Expired encodes as -1.
        assertSame(BarcodeSignInStatus.Confirmed, AppJson.decodeFromString<BarcodeSignInStatus>("2"))
        val unknown = AppJson.decodeFromString<BarcodeSignInStatus>("7")
        assertEquals(7, unknown.code)
        assertEquals("7", AppJson.encodeToString(unknown))
        assertEquals("-1", AppJson.encodeToString<BarcodeSignInStatus>(BarcodeSignInStatus.Expired))
    }

    @Test
    fun parcelledTypesEqualTheirObjectsByCode() {
        val parcel = Parcel.obtain()
        // Both parcelables are written, the position is rewound to 0, and they are read back in
        // the same order.
        parcel.writeParcelable(SubTier.Tier2, 0)
        parcel.writeParcelable(LoginProviderType.Google, 0)
        parcel.setDataPosition(0)
        val tier = parcel.readParcelable(SubTier::class.java.classLoader, SubTier::class.java)!!
        val provider = parcel.readParcelable(LoginProviderType::class.java.classLoader, LoginProviderType::class.java)!!
        parcel.recycle()
        assertEquals(SubTier.Tier2, tier)
        assertEquals(SubTier.Tier2.hashCode(), tier.hashCode())
        // The read-back provider equals Code1Type and also finds the entry keyed by Google, so
        // Google and Code1Type compare equal by their shared code.
        assertTrue(provider == LoginProviderType.Code1Type)
        assertEquals("google", mapOf(LoginProviderType.Google to "google")[provider])
        // Same code, other coded type: not equal.
        assertNotEquals(SubTier(1), SimplePlanDuration.One)
    }

    @Test
    fun requestEncodesWithSnakeCaseKeys() {
        // The two null arguments, fourth and sixth, produce no keys, so the output holds five
        // keys.
        val json = AppJson.encodeToString(SignInRequest(3, "abc", "verifier", null, 5, null, "web"))
        assertEquals(
            """{"provider_id":3,"code":"abc","code_verifier":"verifier","referer_id":5,"channel":"web"}""",
            json,
        )
    }

    @Test
    fun responseDecodesWithNullableKeysMissing() {
        // The unknown key is ignored, absent optional keys decode to null, and status 1 reads as
        // scanned.
        val status = AppJson.decodeFromString<RemoteBarcodeSignInStatus>("""{"status":1,"unknown":true}""")
        assertTrue(status.status.isScanned)
        assertNull(status.expireSeconds)
        assertNull(status.clientType)
    }
}
