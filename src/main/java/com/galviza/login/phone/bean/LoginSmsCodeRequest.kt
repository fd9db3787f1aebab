package com.galviza.login.phone.bean

/** The request of the phone login's SMS-code and sign-in calls (which this build answers as unavailable). */
class LoginSmsCodeRequest
