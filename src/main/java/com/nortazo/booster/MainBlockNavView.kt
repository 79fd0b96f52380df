/*
 * Custom frame layout that inflates its bound layout into itself and exposes that layout's radio
 * group.
 */
package com.nortazo.booster

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RadioGroup
import com.nortazo.booster.databinding.MainBlockNavViewBinding

class MainBlockNavView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0, 0) {

    /**
     * Inflated with attachToParent set to true, so the inflated views become children of this
     * layout.
     */
    val binding: MainBlockNavViewBinding =
        MainBlockNavViewBinding.inflate(LayoutInflater.from(context), this, true)

    val radioGroup: RadioGroup
        get() = binding.mainBlockNavViewRadioGroup

}
