/*
 * Adapts a cell's output to EditorModel. Reads and writes of the editor go through a lens on the
 * cell state's outputState.simpleEditorState, while typed text bypasses the document entirely.
 */
package fleet.marine.frontend

import andel.editor.MutableEditor
import fleet.frontend.run.impl.terminal.TerminalState
import fleet.rpc.core.Blob
import noria.Cell
import noria.StateCell
import noria.lens
import noria.readNonReactive
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.simpleEditorModel

// The output's document and carets; typed text goes to the terminal.
internal class MarineCellOutputEditorModel(
  private val terminalStateCell: Cell<TerminalState>,
  private val cellState: StateCell<MarineCell>,
) : EditorModel {
  /**
   * Each get builds a new simple editor model over the lens; its writes copy the cell with a
   * copied outputState that holds the new editor state, and store the result in cellState.
   */
  override val editor: MutableEditor
    get() = simpleEditorModel(lens(cellState, { it.outputState.simpleEditorState }, { cell, editorState ->
      cell.copy(outputState = cell.outputState.copy(simpleEditorState = editorState))
    })).editor

  override suspend fun type(text: String) {
    // The text is encoded as UTF-8 and sent to the keyboard channel of the terminal state current
    // at call time; send suspends while the channel cannot take it.
    readNonReactive(terminalStateCell).keyboardChannel.send(Blob(text.toByteArray()))
  }
}
