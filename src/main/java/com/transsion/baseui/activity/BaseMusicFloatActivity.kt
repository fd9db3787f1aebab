package com.transsion.baseui.activity

import v4.ViewBinding

abstract class BaseMusicFloatActivity<T : ViewBinding> :
    com.transsion.baseui.activity.BaseCommonActivity<T>()
