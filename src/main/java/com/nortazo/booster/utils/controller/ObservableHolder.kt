package com.nortazo.booster.utils.controller

/** A value computed once, when first read. */
class ObservableHolder<T>(initializer: () -> T) : Lazy<T> by lazy(initializer)
