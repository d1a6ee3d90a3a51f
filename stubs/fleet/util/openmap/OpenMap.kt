// Stand-in for Fleet (the host is absent): the empty open map an editor is configured with.
package fleet.util.openmap

class BoundedOpenMap private constructor() {
  companion object {
    fun empty(): BoundedOpenMap = BoundedOpenMap()
  }
}
