// Stand-in for Fleet's syntax trees (the host is absent).
package fleet.com.jetbrains.lang.syntax

import fleet.com.intellij.psi.tree.IElementType

class SyntaxNode(val type: IElementType, val start: Int, val text: String, val children: List<SyntaxNode> = emptyList()) {
  private var parent: SyntaxNode? = null

  init {
    children.forEach { it.parent = this }
  }

  val end: Int get() = start + text.length

  fun parent(): SyntaxNode? = parent

  fun prevSibling(): SyntaxNode? = parent?.children?.let { siblings -> siblings.getOrNull(siblings.indexOf(this) - 1) }

  fun walk(): Sequence<SyntaxNode> = sequenceOf(this) + children.asSequence().flatMap { it.walk() }
}

fun SyntaxNode.ancestors(): Sequence<SyntaxNode> = generateSequence(this) { it.parent() }

fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? =
  walk().firstOrNull { it.children.isEmpty() && offset >= it.start && offset < it.end }
