// Stand-in for Fleet's language support (the host is absent): a document's syntax tree, from the shell parser.
package fleet.frontend.lang

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentEntity
import fleet.language.shell.parseShell

class Ast(private val root: SyntaxNode) {
  fun getActualAst(): Ast = this
  fun root(): SyntaxNode = root
}

fun DocumentEntity.astAtOffset(offset: Long): Ast? = Ast(parseShell(text.charSequence().toString()))
