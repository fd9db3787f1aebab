/*
 * Lists the sign-in methods a login can use: phone or email.
 */
package com.galviza.login.constant

enum class LoginType {
    PHONE, EMAIL
}
