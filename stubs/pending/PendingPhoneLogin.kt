// Compile-only stand-in for PhoneLoginActivity until issue 6 lands it; delete this file then.
package com.nortazo.booster.login

class PhoneLoginActivity : base.BaseActivity()
