// Stand-in for Fleet's andel (the host is absent): a replacement in a text.
package andel.operation

class Operation(val offset: Long, val deleted: String, val inserted: String) {
  fun apply(text: String): String =
    text.substring(0, offset.toInt()) + inserted + text.substring(offset.toInt() + deleted.length)

  companion object {
    fun replaceAt(offset: Long, deleted: String, inserted: String, length: Long): Operation = Operation(offset, deleted, inserted)
  }
}
