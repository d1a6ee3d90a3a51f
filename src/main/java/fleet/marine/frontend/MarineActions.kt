/*
 * Builds the notebook actions for running a cell, stepping through input history, and moving the
 * caret between cells with the arrow keys. Each factory ties a shortcut to a callback over the
 * cell, notebook and focus state cells. The down-arrow callback decides inline whether to leave
 * the editor. Cross-cell movement goes through moveCaret, which reads the current focus, picks a
 * target cell and part, writes the new focus and only then moves the target editor's caret to its
 * end.
 */
package fleet.marine.frontend

import fleet.common.run.api.StdinCommand
import fleet.frontend.actions.reportedActions
import fleet.frontend.editor.mutateNoCommand
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.marine.frontend.MarineCellPart.INPUT
import fleet.marine.frontend.MarineCellPart.OUTPUT
import fleet.util.UID
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import noria.Cell
import noria.StateCell
import noria.model.Action
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.model.buildAction
import noria.readNonReactive
import noria.set

fun MarineExecAction(
    cellState: Cell<MarineCell>,
    selectorState: StateCell<MarineCellFocus?>,
    keyboard: SendChannel<StdinCommand>,
    pluginScope: PluginScope,
): Action =
    buildAction(MarineActionIds.ExecuteCell.id, "Execute Cell") {
        shortcut(CommonTrigger.Confirm)

        callback(MarineExecActionCallback(cellState, selectorState, keyboard))
    }

fun MarineHistoryAction(
    uid: UID,
    historyCell: Cell<List<String>>,
    isNext: Boolean,
    pluginScope: PluginScope,
): Action =
    buildAction(if (isNext) MarineActionIds.HistoryNext.id else MarineActionIds.HistoryPrev.id,
                "History ${if (isNext) "Next" else "Previous"}") {
        shortcut(if (isNext) CommonTrigger.ArrowDown else CommonTrigger.ArrowUp)

        // The returned handle is resolved into the live editor with getValue inside a callback, as
        // the down-arrow action does.
        val editorModel = required(CommonDataKeys.editorModel)

        callback(MarineHistoryActionCallback(editorModel, historyCell, isNext, uid))
    }

fun MarineArrowUpAction(
    notebookState: Cell<List<Cell<MarineCell>>>,
    cellState: Cell<MarineCell>,
    selectorState: StateCell<MarineCellFocus?>,
    pluginScope: PluginScope,
): Action =
    buildAction(MarineActionIds.Up.id, "Move Carets Up") {

        val editorModel = required(CommonDataKeys.editorModel)
        shortcut(CommonTrigger.ArrowUp)

        callback(MarineArrowUpActionCallback(editorModel, notebookState, cellState, selectorState))
    }

fun MarineArrowDownAction(
    notebookState: Cell<List<Cell<MarineCell>>>,
    cellState: Cell<MarineCell>,
    selectorState: StateCell<MarineCellFocus?>,
    pluginScope: PluginScope,
): Action =
    buildAction(MarineActionIds.Down.id, "Move Carets Down") {

        val editorModel = required(CommonDataKeys.editorModel)
        shortcut(CommonTrigger.ArrowDown)
        callback {

            // This shadows the outer handle with the resolved editor, so the lines below see the
            // editor itself.
            val editorModel = getValue(editorModel).editor
            val carets = editorModel.multiCaret.carets
            val primaryCaret = editorModel.multiCaret.primaryCaret
            // only leave the cell when a single caret without selection sits at the very end of the text
            if (carets.size == 1 && primaryCaret.selection.isEmpty() && primaryCaret.offset == editorModel.document.text.charsCount()) {
                // moveCaret suspends, so it runs in a coroutine; notebook and cell are read
                // non-reactively at the moment of the key press.
                coroutineScope.launch {
                    moveCaret(MoveDirection.DOWN, readNonReactive(notebookState), readNonReactive(cellState), selectorState)
                }
            } else {
                // Any other caret state hands the key back, so the editor performs an ordinary
                // caret move down.
                propagate()
            }
        }
    }

internal suspend fun moveCaret(
    direction: MoveDirection,
    notebook: List<Cell<MarineCell>>,
    sourceCell: MarineCell,
    selectorState: StateCell<MarineCellFocus?>,
) {
    val uid = sourceCell.uid
    // With no focus, or a focus without a part, there is nothing to move from and the call ends
    // quietly.
    val source = readNonReactive(selectorState) ?: return
    val part = source.part ?: return

    // The source is found by uid, so the first cell carrying that uid is used.
    val sourceIndex = notebook.indexOfFirst { readNonReactive(it).uid == uid }
    val (targetCell, targetCellFocus) = when (part) {
        INPUT -> {
            when (direction) {
                MoveDirection.UP -> {
                    if (sourceIndex < 1) return
                    val cell = readNonReactive(notebook[sourceIndex - 1])

                    // A running cell's output lies between its input and the next cell, so moving
                    // up from cell 2's input lands in cell 1's output while cell 1 runs.
                    if (cell.isRunning()) cell to OUTPUT
                    else cell to INPUT
                }

                MoveDirection.DOWN -> {
                    // Down from a running cell's input enters that cell's own output before any
                    // later cell.
                    if (sourceCell.isRunning()) sourceCell to OUTPUT
                    else {
                        // With three cells, lastIndex is 2, so a source at index 2 has no next
                        // cell and nothing changes.
                        if (sourceIndex >= notebook.lastIndex) return
                        val cell = readNonReactive(notebook[sourceIndex + 1])
                        cell to INPUT
                    }
                }
            }
        }

        OUTPUT -> {
            when (direction) {
                // move up to input part for the same cell
                MoveDirection.UP -> sourceCell to INPUT

                MoveDirection.DOWN -> {
                    if (sourceIndex >= notebook.lastIndex) return
                    val nextIndex = sourceIndex + 1
                    val cell = readNonReactive(notebook[nextIndex])
                    cell to INPUT
                }
            }
        }
    }

    set(selectorState, MarineCellFocus(targetCell.uid, targetCellFocus))
    // The same caret command is used for both parts.
    val f = MoveCaretToEnd

    when (targetCellFocus) {
        INPUT -> {
            // The input editor's state is changed inside a kernel change without recording an
            // undoable command.
            change { targetCell.inputEditorState.mutateNoCommand(this, f) }
        }

        OUTPUT -> {
            // The output part takes the command through its update channel.
            targetCell.outputState.updateCommands.send(f)
        }
    }
}

fun ContributionScope.registerMarineActionIds() {
    // Registers MarineReportedActionIds as reported actions in this contribution scope.
    reportedActions(MarineReportedActionIds)
}
