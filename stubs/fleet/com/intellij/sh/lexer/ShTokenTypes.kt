// Stand-in for Fleet's shell language (the host is absent): its token types.
package fleet.com.intellij.sh.lexer

import fleet.com.intellij.psi.tree.IElementType

object ShTokenTypes {
  val GENERIC_COMMAND_DIRECTIVE = IElementType("GENERIC_COMMAND_DIRECTIVE")
  val WORD = IElementType("WORD")
}
