// Stand-in for BackgroundLibrary's BLLinearLayout (com.noober.background, JitPack only): a plain
// LinearLayout; the library's bl_* drawing attributes are not read.
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet

open class BLLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.LinearLayout(context, attrs)
