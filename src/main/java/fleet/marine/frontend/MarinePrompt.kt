/*
 * Represents a terminal prompt as a soft-wrapping editor state without line numbers, paired with a
 * rope of terminal lexemes for its syntax. EMPTY is the blank starting value, and from rebuilds
 * both parts from terminal lines.
 */
package fleet.marine.frontend

import andel.editor.SimpleEditorState
import andel.editor.simpleEditor
import andel.lexer.LexRope
import andel.text.Text

import fleet.api.exec.Line
import fleet.frontend.run.impl.terminal.TerminalLexeme
import fleet.frontend.run.impl.terminal.TerminalState
import fleet.frontend.run.impl.terminal.toLexChunk

data class MarinePrompt(val editorState: SimpleEditorState, val syntax: LexRope<TerminalLexeme>) {
  companion object {
    /**
     * Empty editor with a zero-length trivial lexeme rope; from also starts from this rope.
     */
    val EMPTY: MarinePrompt = MarinePrompt(
      simpleEditor(
        showLineNumbers = false,
        softWraps = true,
        softWrapBuilder = TerminalState.softWrapBuilder
      ), LexRope.Ops.trivial(0, TerminalLexeme.DEFAULT)
    )

    fun from(lines: List<Line>): MarinePrompt {
      var syntax = EMPTY.syntax
      val text = buildString {
        lines.forEach {
          append(it.text())
          // Newlines go only after lines that are not wrapped and not last, so lines A (wrapped),
          // B, C give "AB\nC".
          if (!it.isWrapped && it !== lines.last()) append('\n')
          // Lexeme chunks are appended in the same order as the text, keeping syntax aligned with
          // the lines.
          syntax = syntax.insertTail(it.toLexChunk())
        }
      }
      val editorState = simpleEditor(
        content = Text.makeText(text),
        showLineNumbers = false,
        softWraps = true,
        softWrapBuilder = TerminalState.softWrapBuilder
      )
      return MarinePrompt(editorState, syntax)
    }
  }

  /**
   * Copies the document text into a String once, on first access.
   */
  val text: String by lazy { editorState.document.text.charSequence().toString() }
}
