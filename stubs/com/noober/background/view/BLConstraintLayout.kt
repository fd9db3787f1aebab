// Stand-in for BackgroundLibrary's BLConstraintLayout (com.noober.background, JitPack only): a plain
// ConstraintLayout; the library's bl_* drawing attributes are not read.
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet

open class BLConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.constraintlayout.widget.ConstraintLayout(context, attrs)
