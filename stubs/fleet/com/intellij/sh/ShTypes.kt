// Stand-in for Fleet's shell language (the host is absent): its node types.
package fleet.com.intellij.sh

import fleet.com.intellij.psi.tree.IElementType

object ShTypes {
  val FILE = IElementType("FILE")
  val SIMPLE_COMMAND = IElementType("SIMPLE_COMMAND")
  val LITERAL = IElementType("LITERAL")
  val OPERATOR = IElementType("OPERATOR")
}
