// Stand-in for BackgroundLibrary's BLFrameLayout (com.noober.background, JitPack only): a plain
// FrameLayout; the library's bl_* drawing attributes are not read.
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet

open class BLFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.FrameLayout(context, attrs)
