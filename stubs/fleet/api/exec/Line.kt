// Stand-in for Fleet (the host is absent): one line of terminal text.
package fleet.api.exec

class Line(private val chars: String, val isWrapped: Boolean = false) {
  fun text(): String = chars
}
