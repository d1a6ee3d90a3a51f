/*
 * Object form of marineNodeHighlighter: it maps a syntax node to its text attributes key, or null.
 */
package fleet.marine.frontend

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import noria.model.components.editor.TextAttributesKey

object MarineNodeHighlighter : (SyntaxNode) -> TextAttributesKey? {
  override fun invoke(node: SyntaxNode): TextAttributesKey? = marineNodeHighlighter(node)
}
