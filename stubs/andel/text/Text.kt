// Stand-in for Fleet's andel (the host is absent): immutable text.
package andel.text

class Text private constructor(private val chars: String) {
  fun charSequence(): CharSequence = chars
  fun charsCount(): Long = chars.length.toLong()

  companion object {
    fun makeText(chars: String): Text = Text(chars)
  }
}
