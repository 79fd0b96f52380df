// Compile-only stand-in for BarcodeSignInActivity until issue 7 lands it; delete this file and its pom line then.
package com.nortazo.booster.home.barcode

class BarcodeSignInActivity : base.BaseActivity()
