// Stand-in for Fleet's shell language (the host is absent): a small parser and highlighter. Words are split at
// unquoted white space; `;`, `|`, `&`, `&&`, `||` end a simple command, whose first word is its command directive
// and whose other words are literals.
package fleet.language.shell

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.sh.ShTypes
import fleet.com.intellij.sh.lexer.ShTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import noria.model.components.editor.TextAttributesKey

object ShellEditorScheme {
  val command = TextAttributesKey("command")
  val predefinedConstant = TextAttributesKey("constant")
}

val shellEditorScheme = ShellEditorScheme

fun shellNodeHighlighter(node: SyntaxNode): TextAttributesKey? =
  if (node.type == ShTokenTypes.GENERIC_COMMAND_DIRECTIVE) shellEditorScheme.command else null

private val OPERATORS = setOf(";", "|", "&", "&&", "||")

fun parseShell(text: String): SyntaxNode {
  val tokens = mutableListOf<Pair<IElementType, IntRange>>()
  var i = 0
  while (i < text.length) {
    val start = i
    if (text[i].isWhitespace()) {
      while (i < text.length && text[i].isWhitespace()) i++
      tokens += TokenType.WHITE_SPACE to (start until i)
      continue
    }
    var quote: Char? = null
    while (i < text.length && (quote != null || !text[i].isWhitespace())) {
      if (quote == null && (text[i] == '\'' || text[i] == '"')) quote = text[i] else if (text[i] == quote) quote = null
      i++
    }
    tokens += ShTokenTypes.WORD to (start until i)
  }
  val nodes = mutableListOf<SyntaxNode>()
  var command = mutableListOf<SyntaxNode>()
  fun endCommand() {
    val words = command.dropLastWhile { it.type == TokenType.WHITE_SPACE }
    if (words.isNotEmpty()) nodes += SyntaxNode(ShTypes.SIMPLE_COMMAND, words.first().start, text.substring(words.first().start, words.last().end), words)
    nodes += command.drop(words.size)
    command = mutableListOf()
  }
  for ((type, range) in tokens) {
    val word = text.substring(range)
    when {
      type == TokenType.WHITE_SPACE -> (if (command.isEmpty()) nodes else command) += SyntaxNode(type, range.first, word)
      word in OPERATORS -> endCommand().also { nodes += SyntaxNode(ShTypes.OPERATOR, range.first, word) }
      command.isEmpty() -> command += SyntaxNode(ShTokenTypes.GENERIC_COMMAND_DIRECTIVE, range.first, word, listOf(SyntaxNode(ShTokenTypes.WORD, range.first, word)))
      else -> command += SyntaxNode(ShTypes.LITERAL, range.first, word)
    }
  }
  endCommand()
  return SyntaxNode(ShTypes.FILE, 0, text, nodes)
}
