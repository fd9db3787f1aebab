package com.community.oneroom

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.transsion.subroom.R

/** Stand-in for the licence module's screen (see stubs/README.md): a plain page saying the licence is invalid. */
class LicenseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.license_invalid_message)
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x10, 0x11, 0x14))
            textSize = 24f
            gravity = Gravity.CENTER
        })
    }
}
