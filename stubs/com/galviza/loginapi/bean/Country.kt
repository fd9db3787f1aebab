// Stand-in for the login module's country bean (com.galviza.loginapi, not in this tree): the fields
// the phone login reads.
package com.galviza.loginapi.bean

import java.io.Serializable

/**
 * A country of the phone login: [code] is its calling code without "+" (e.g. "234"), [iso] its
 * ISO 3166 code, [mcc] its mobile country code when known.
 */
data class Country(val code: String, val iso: String, val name: String, val mcc: String? = null) : Serializable
