/*
 * Builds each key list once: the letters of the chosen alphabet followed by the digits.
 */
package keyboard

/**
 * The characters of the on-screen keyboard per UI language, in key order (6 keys a row); the
 * adapter appends the space key after them.
 */
object KeyboardLayouts {
    /**
     * Latin gives 26 + 10 = 36 keys, which is six full rows of six.
     */
    private val DIGITS = ('0'..'9').map { it.toString() }
    private val LATIN = ('a'..'z').map { it.toString() } + DIGITS
    private val ARABIC = "ابتثجحخدذرزسشصضطظعغفقكلمنهوي".map { it.toString() } + DIGITS

    /** Arabic letters for "ar", the Latin alphabet for every other language code. */
    fun getLayout(languageCode: String): List<String> = if (languageCode == "ar") ARABIC else LATIN
}
