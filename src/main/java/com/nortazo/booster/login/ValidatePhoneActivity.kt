package com.nortazo.booster.login

/** The phone sign-in screen also verifies the phone that a third-party sign-in is asked for. */
typealias ValidatePhoneActivity = PhoneLoginActivity

object PhoneFormParser {
    const val ArgPhoneInput = "argPhoneInput"
}
