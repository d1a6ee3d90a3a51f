/*
 * Keeps the frontend state of a notebook's cells in step with a terminal-style run.
 * updateMarineCell starts three coroutines that share one per-cell History map and write into
 * per-cell StateCells through the private update helper. Input from the state's commandInput
 * channel is forwarded to stdin, and a cell is cleared when it is executed. Terminal output
 * batches are folded into the owning cell's editor, lexemes and cursor, and notebook status
 * changes are mirrored into the cells. The update helper waits briefly for a cell to appear and
 * resets a completed cell when a newer-timestamped command arrives.
 */
package fleet.marine.frontend

import andel.editor.CaretPosition
import andel.editor.SimpleMultiCaretState
import fleet.common.document.EditorEntity
import fleet.common.document.getEditors
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.run.impl.terminal.Coords
import fleet.frontend.run.impl.terminal.History
import fleet.frontend.run.impl.terminal.TerminalHyperlinkComponent
import fleet.frontend.run.impl.terminal.getCursorPoint
import fleet.frontend.run.impl.terminal.getCursorPositionByCoordinates
import fleet.frontend.run.impl.terminal.initTerminalState
import fleet.frontend.run.impl.terminal.pollCommands
import fleet.frontend.run.impl.terminal.updateEditor
import fleet.frontend.run.impl.terminal.updateLexemeStore
import fleet.frontend.user.currentUser
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.queryAsFlow
import fleet.kernel.waitForNotNull
import fleet.marine.common.MarineCellEntity
import fleet.marine.common.MarineCellStatus
import fleet.marine.common.MarineNotebookEntity
import fleet.marine.common.getCellUID
import fleet.marine.common.isExecInput
import fleet.util.AtomicRef
import fleet.util.UID
import fleet.util.logging.KLoggers
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import noria.StateCell
import noria.readNonReactive

private val logger = KLoggers.logger { }

/**
 * The cell document's editor that belongs to the current user, or null when that user has none
 * yet; propagateNotebookUpdates relies on the null case to create one.
 */
val MarineCellEntity.editor: EditorEntity?
    get() {
        val user = currentUser()
        return getEditors(document).find { it.user == user }
    }

/**
 * The channel created here, with a capacity of 1000, is the commandInput that consumeInputTo
 * drains; sends block once 1000 commands are waiting.
 */
fun initMarineState(): MarineState {
    return MarineState(persistentListOf(), Channel(1000), MarinePrompt.EMPTY)
}

fun initMarineCell(uid: UID, editor: EditorEntity, outputHolder: EntityWithOutput, pluginScope: PluginScope): MarineCell {
    // A fresh cell has no exit code or elapsed time yet, starts in Created status and gets an
    // empty terminal output state.
    return MarineCell(uid, null, null, null, MarineCellStatus.Created, editor, initTerminalState(outputHolder, pluginScope))
}

/**
 * Resets a cell for a new run: it replaces the cell's History in the shared map, so later output
 * starts from an empty screen history, and drops the exit code, elapsed time and terminal output.
 */
internal fun clear(cell: MarineCell, outputHolder: EntityWithOutput, pluginScope: PluginScope, hist: MutableMap<UID, History>): MarineCell {
    hist[cell.uid] = History()
    return cell.copy(exitCode = null, elapsedTime = null, outputState = initTerminalState(outputHolder, pluginScope))
}

@OptIn(ExperimentalCoroutinesApi::class)
suspend fun updateMarineCell(outputHolder: EntityWithOutput,
                             input: SendChannel<StdinCommand>,
                             output: ReceiveChannel<List<TerminalCommand>>,
                             marineState: StateCell<MarineState>,
                             pluginScope: PluginScope) {
    // Smart-casts the holder for propagateNotebookUpdates; any other kind of holder throws
    // ClassCastException here before anything is launched.
    outputHolder as SequentialRunNodeEntity

    // Shared by all three coroutines below; it maps each cell UID to the History that output
    // commands are replayed into.
    val hist = mutableMapOf<UID, History>()

    // coroutineScope returns only after all three loops finish, and a failure in one cancels the
    // other two.
    coroutineScope {
        launch {
            consumeInputTo(marineState, input, outputHolder, hist, pluginScope)
        }
        launch {
            propagateNotebookUpdates(outputHolder, pluginScope, marineState, hist)
        }
        launch {
            consumeOutput(outputHolder, output, hist, marineState, pluginScope)
        }
    }
}

internal suspend fun propagateNotebookUpdates(
    outputHolder: SequentialRunNodeEntity,
    pluginScope: PluginScope,
    marineState: StateCell<MarineState>,
    hist: MutableMap<UID, History>,
    ) {
    // Suspends until the holder's output tab holds a notebook entity.
    val notebookEntity = waitForNotNull { outputHolder.output.tabEntity?.tab as? MarineNotebookEntity }
    // collectLatest cancels an unfinished pass over the cells as soon as a newer cell-to-status
    // map is emitted.
    queryAsFlow { notebookEntity.cells.associateWith { it.status } }
        .collectLatest { cells ->
            for ((cell, status) in cells) {
                // create a missing editor for the current user
                if (cell.editor == null) {
                    // The new editor's caret is placed at the end of the cell's text.
                    val caret = CaretPosition(cell.document.text.charsCount())
                    change(CreateCellEditor(cell, caret))
                }

                // Passing -1L as the timestamp keeps update from auto-resetting a completed cell,
                // provided completion timestamps are non-negative.
                marineState.update(outputHolder, pluginScope, hist, cell.uid, -1L) { marineCell ->
                    if (status is MarineCellStatus.Complete && marineCell.cellStatus is MarineCellStatus.Running) {
                        marineCell.copy(
                            cellStatus = status
                        )
                    }
                    else if (status == marineCell.cellStatus) {
                        marineCell
                    }
                    else {
                        clear(marineCell, outputHolder, pluginScope, hist).copy(cellStatus = status)
                    }
                }
            }
        }
}

internal suspend fun consumeInputTo(
    stateCell: StateCell<MarineState>,
    input: SendChannel<StdinCommand>,
    outputHolder: EntityWithOutput,
    hist: MutableMap<UID, History>,
    pluginScope: PluginScope
) {
    // consume cancels the commandInput channel when this loop ends or fails, so it can be drained
    // only once.
    stateCell.readNonReactive().commandInput.consume {
        for (stdinCommand in this) {
            // Executing a cell clears its old output before the command is forwarded, so output
            // from the new run never lands on top of the previous one; an exec input without a
            // cell UID throws here.
            if (stdinCommand.isExecInput()) {
                val uid = stdinCommand.getCellUID()!!
                stateCell.update(outputHolder, pluginScope, hist, uid, -1L) {
                    // clear cell
                    clear(it, outputHolder, pluginScope, hist).copy(
                        lastExecPrompt = stateCell.readNonReactive().currentPrompt
                    )
                }
            }
            input.send(stdinCommand)
        }
    }
}

/**
 * Handles a run of AppendHistory commands. It does not move the cursor: the last screen cursor is
 * re-resolved against the grown text.
 */
private fun updateState(
    cell: MarineCell,
    appendHistory: List<TerminalCommand.AppendHistory>,
    cursor: AtomicRef<Coords>,
    hist: History): MarineCell {
    val newLexemeStore = updateLexemeStore(cell.outputState.lexemeStore, hist, appendHistory)
    val newEditorState = fleet.frontend.run.impl.terminal.updateEditor(cell.outputState.simpleEditorState, hist, appendHistory)

    val cursorPosition = getCursorPositionByCoordinates(
        history = hist,
        text = newEditorState.document.text,
        cursor = cursor.get()
    )

    // The resolved offset is clamped to the text length; for example, offset 120 in a
    // 100-character document becomes 100.
    val newOffset = cursorPosition.offset.coerceAtMost(newEditorState.document.text.charsCount())

    return cell.copy(outputState = cell.outputState.copy(simpleEditorState = newEditorState,
                                                         lexemeStore = newLexemeStore, lines = cell.outputState.simpleEditorState.document.components[TerminalHyperlinkComponent]!!.lines,
                                                         caretOffset = newOffset,
                                                         vCol = cursorPosition.vCol))
}

private fun updateState(
    cell: MarineCell,
    updateScreen: TerminalCommand.UpdateScreen,
    cursor: AtomicRef<Coords>,
    hist: History): MarineCell {
    val newLexemeStore = updateLexemeStore(cell.outputState.lexemeStore, hist, updateScreen)
    val newEditorState = updateEditor(cell.outputState.simpleEditorState, hist, updateScreen)

    // The screen update sets the shared cursor first, so the position below and later
    // AppendHistory batches use the new cursor point.
    cursor.set(getCursorPoint(updateScreen))

    val cursorPosition = getCursorPositionByCoordinates(
        history = hist,
        text = newEditorState.document.text,
        cursor = cursor.get()
    )

    val newOffset = cursorPosition.offset.coerceAtMost(newEditorState.document.text.charsCount())

    return cell.copy(outputState = cell.outputState.copy(simpleEditorState = newEditorState,
                                                         lexemeStore = newLexemeStore, lines = cell.outputState.simpleEditorState.document.components[TerminalHyperlinkComponent]!!.lines,
                                                         mouseMode = updateScreen.screen.mouseMode,
                                                         arrowKeysMode = updateScreen.screen.arrowKeysMode,
                                                         keypadMode = updateScreen.screen.keypadMode,
                                                         caretOffset = newOffset,
                                                         vCol = cursorPosition.vCol,
                                                         cursorVisible = updateScreen.screen.cursorVisible,
                                                         cursorBlinking = updateScreen.screen.cursorBlinking,
                                                         cursorShape = updateScreen.screen.cursorShape))
}

internal suspend fun consumeOutput(
    outputHolder: EntityWithOutput,
    output: ReceiveChannel<List<TerminalCommand>>,
    hist: MutableMap<UID, History>,
    marineState: StateCell<MarineState>,
    pluginScope: PluginScope) {
    // Cursor coordinates shared by every command in this loop; they are reset to 0,0 when an
    // execution unit completes.
    val cursor = AtomicRef(Coords(0, 0))
    output.consume {
        while (true) {
            // A closed output channel yields null, which ends the loop.
            val batch = receiveCatching().getOrNull() ?: break
            val commands = batch.pollCommands(output)

            // Commands are handled in order and each branch removes what it consumed, so the inner
            // loop always makes progress.
            while (commands.isNotEmpty()) {
                when (val command = commands.first()) {
                    is TerminalCommand.UpdateScreen -> {
                        marineState.update(outputHolder, pluginScope, hist, command.getCellUID(), command.timestamp) { cell ->
                            val history = hist.getOrPut(cell.uid) { History() }
                            updateState(cell, command, cursor, history)
                        }
                        commands.removeFirst()
                    }
                    is TerminalCommand.AppendHistory -> {
                        // Consecutive AppendHistory commands are merged into one state update. The
                        // update uses the UID and timestamp of the first command only; for
                        // example, three appends in a row cost one update.
                        val historyToAppend = commands.takeWhile { it is TerminalCommand.AppendHistory }.map { it as TerminalCommand.AppendHistory }
                        repeat(historyToAppend.size) { commands.removeFirst() }
                        marineState.update(outputHolder, pluginScope, hist, command.getCellUID(), command.timestamp) { cell ->
                            val history = hist.getOrPut(cell.uid) { History() }
                            updateState(cell, historyToAppend, cursor, history)
                        }
                    }
                    is TerminalCommand.ExecutionUnitBegin -> commands.removeFirst()
                    is TerminalCommand.ExecutionUnitComplete -> {
                        marineState.update(outputHolder, pluginScope, hist, command.getCellUID(), command.timestamp) { cell ->
                            cell.copy(
                                exitCode = command.exitCode,
                                elapsedTime = command.elapsedTime,
                                cellStatus = MarineCellStatus.Complete(command.timestamp),
                                outputState = cell.outputState.copy(
                                    simpleEditorState = cell.outputState.simpleEditorState.copy(multiCaretState = SimpleMultiCaretState(CaretPosition(cell.outputState.simpleEditorState.document.text.charsCount()), null))
                                )
                            )
                        }
                        // The prompt from the completion becomes the current prompt;
                        // consumeInputTo stores it as lastExecPrompt on the next execution.
                        marineState.update { it.copy(currentPrompt = MarinePrompt.from(command.prompt)) }
                        commands.removeFirst()
                        cursor.set(Coords(0, 0))
                    }
                    is TerminalCommand.ProcessLaunched -> {
                        commands.removeFirst()
                    }
                    else -> commands.removeFirst()
                }
            }
        }
    }
}

/**
 * Applies f to the cell with the given UID; a null UID is ignored. It retries 25 times with 20 ms
 * pauses, about 500 ms in all, because output can name a cell before the cell is in the state.
 */
private suspend fun StateCell<MarineState>.update(outputHolder: EntityWithOutput,
                                                  pluginScope: PluginScope,
                                                  hist: MutableMap<UID, History>,
                                                  uid: UID?,
                                                  timestamp: Long,
                                                  f: (MarineCell) -> MarineCell) {
    if (uid == null){
        return
    }
    var attempts = 25
    while (attempts>0) {
        val stateCell = readNonReactive().cells.firstOrNull { it.readNonReactive().uid == uid }
        if (stateCell == null) {
            delay(20)
            attempts -= 1
        }
        else{
            stateCell.update {
                // a command newer than the completion of the cell starts a new run
                val actualUpd = if (it.cellStatus is MarineCellStatus.Complete && timestamp > it.cellStatus.timestamp) {
                    clear(it, outputHolder, pluginScope, hist).copy(cellStatus = MarineCellStatus.Running)
                } else it

                f(actualUpd)
            }
            break
        }
    }
    // Reached only when all 25 lookups failed; a cell found on the last try breaks out with
    // attempts still at 1.
    if (attempts == 0) {
        logger.error {
            "Wait for cell '$uid' too long: ${readNonReactive().cells.map { it.readNonReactive().uid.id }}"
        }
    }
}
