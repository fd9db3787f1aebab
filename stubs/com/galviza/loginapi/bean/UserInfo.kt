// Stand-in for the login module's user bean (com.galviza.loginapi, not in this tree): the fields
// the app reads and writes.
package com.galviza.loginapi.bean

/** A signed-in user; userType 1 is an account, 0 a visitor. */
class UserInfo {
    var userId: String? = null
    var username: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var userType: Int = 0
}
