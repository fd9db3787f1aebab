// Stand-in for BackgroundLibrary's BLTextView (com.noober.background, JitPack only): a plain
// AppCompatTextView; the library's bl_* drawing attributes are not read.
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet

open class BLTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.appcompat.widget.AppCompatTextView(context, attrs)
