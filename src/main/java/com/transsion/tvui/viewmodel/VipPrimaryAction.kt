/*
 * Lists two values, LOGIN and LOGOUT, with no attached data.
 */
package com.transsion.tvui.viewmodel

enum class VipPrimaryAction {
    LOGIN,
    LOGOUT,
}
