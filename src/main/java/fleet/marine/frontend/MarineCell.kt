/*
 * Holds the frontend's view of a notebook. There is one state cell per Marine cell, carrying its
 * input editor, output terminal state, exit code, timing and prompt. There is also the channel
 * that commands are sent on and the prompt currently shown.
 */
package fleet.marine.frontend

import fleet.common.document.EditorEntity
import fleet.common.run.api.StdinCommand
import fleet.frontend.run.impl.terminal.TerminalState
import fleet.marine.common.MarineCellStatus
import fleet.util.UID
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.channels.Channel
import noria.StateCell

data class MarineCell(
  val uid: UID,
  val exitCode: Int?,
  // in nanoseconds
  val elapsedTime: Long?,
  val lastExecPrompt: MarinePrompt?,
  val cellStatus: MarineCellStatus,
  val inputEditorState: EditorEntity,
  val outputState: TerminalState,
) {
  /**
   * Only Running counts here, so a Waiting cell is not running, unlike with
   * MarineCellStatus.inProgress.
   */
  fun isRunning(): Boolean = cellStatus == MarineCellStatus.Running
}

data class MarineState(
  val cells: PersistentList<StateCell<MarineCell>>,
  val commandInput: Channel<StdinCommand>,
  val currentPrompt: MarinePrompt,
)

data class MarineCellFocus(val cellUID: UID, val part: MarineCellPart?)

enum class MarineCellPart { INPUT, OUTPUT }

enum class MoveDirection { UP, DOWN }

enum class MarineActionIds(val id: String) {
  ExecuteCell("marine.execute.cell"),
  HistoryNext("marine.history.next"),
  HistoryPrev("marine.history.prev"),
  Up("marine.up"),
  Down("marine.down"),
}
