package com.galviza.login.phone.bean

/** The answer of the phone login's "is this number registered" call (which this build answers as unavailable). */
class LoginCheckPhoneExistResult
