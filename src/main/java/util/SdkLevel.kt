/*
 * Exposes Sdk.atLeast as a top-level function taking an API level.
 */
package util

import compat.Sdk

fun isSdkAtLeast(api: Int): Boolean = Sdk.atLeast(api)
