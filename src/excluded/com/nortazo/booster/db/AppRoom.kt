/*
 * Declares an abstract database class that exposes three data-access objects and keeps a shared
 * volatile slot for a single instance.
 */
package com.nortazo.booster.db

import apps.AppDao
import cache.CacheDao
import j1.u_2
import stats.StatDao

abstract class AppRoom : u_2() {
    companion object {
        @Volatile
        var INSTANCE: AppRoom? = null
    }
    abstract fun appDao(): AppDao
    abstract fun statDao(): StatDao
    abstract fun cacheDao(): CacheDao
}
