// Stand-in for Fleet's noria (the host is absent): the runtime's scope markers, which a text frame doesn't need.
package noria.impl

import noria.NoriaContext

object Runtime {
  fun enterScope(context: NoriaContext, id: Int) {}
  fun exitScope(context: NoriaContext) {}
  fun <T> closure(captures: Array<Any?>, f: T): T = f
}
