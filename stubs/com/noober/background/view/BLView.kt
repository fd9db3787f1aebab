// Stand-in for BackgroundLibrary's BLView (com.noober.background, JitPack only): a plain View; the
// library's bl_* drawing attributes are not read.
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class BLView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs)
