/*
 * Supplies the platform's default and default-bold typefaces for regular and bold text.
 */
package app.ui

import android.content.Context
import android.graphics.Typeface

fun getDefaultTypeface(context: Context): Typeface {
    return Typeface.DEFAULT
}

fun getBoldTypeface(context: Context): Typeface {
    return Typeface.DEFAULT_BOLD
}
