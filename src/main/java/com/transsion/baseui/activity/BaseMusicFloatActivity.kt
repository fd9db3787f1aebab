/*
 * Adds nothing to BaseCommonActivity and only passes its view-binding type parameter through.
 */
package com.transsion.baseui.activity

import androidx.viewbinding.ViewBinding

abstract class BaseMusicFloatActivity<T : ViewBinding> :
    com.transsion.baseui.activity.BaseCommonActivity<T>()
