// Compile-only stand-in for WebpageActivity until issue 13 lands it; delete this file and its pom line then.
package com.nortazo.booster.main

class WebpageActivity : base.BaseActivity()
