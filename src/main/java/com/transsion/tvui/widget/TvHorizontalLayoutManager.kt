package com.transsion.tvui.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A horizontal list layout for D-pad rows (reverse lays it out from the end). */
class TvHorizontalLayoutManager @JvmOverloads constructor(context: Context, reverse: Boolean = false) :
    LinearLayoutManager(context, HORIZONTAL, reverse)
