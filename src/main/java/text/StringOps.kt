/*
 * Plain wrappers over Kotlin string functions; capitalized uppercases only the first character.
 */
package text

object StringOps {
    fun substringAfterLast(text: String, char: Char, missing: String): String = text.substringAfterLast(char, missing)

    fun capitalized(text: String): String = text.replaceFirstChar { it.uppercaseChar() }
}
