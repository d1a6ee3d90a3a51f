// Stand-in for Fleet's icons (the host is absent).
package fleet.frontend.icons

class IconKey(val name: String)

object IconKeys {
  val checkmark = IconKey("checkmark")
  val progress = IconKey("progress")

  object Vcs {
    val history = IconKey("history")
  }
}
