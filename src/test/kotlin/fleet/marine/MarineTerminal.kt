/*
 * Starts a real Marine terminal for end-to-end tests. It loads MarinePlugin into a scope of its
 * own, builds the tool's terminal task for the working directory and starts it as a terminal run.
 * Construction then blocks until a rendered frame has a focused part and shows a "#" or "$"
 * prompt. Tests act through frame(), which renders terminalView afresh on each call. They use type
 * and press on the focused part and waitFor to poll frames. close() ends the process and cancels
 * the scope. eventually polls a plain condition in the same way.
 */
package fleet.marine

import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.common.topology.Host
import fleet.frontend.Frame
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.render
import fleet.frontend.run.impl.terminal.startTerminalRun
import fleet.frontend.run.impl.terminal.terminalRun
import fleet.kernel.plugins.loadPlugin
import fleet.marine.common.MarineCellEntity
import fleet.marine.frontend.MarinePlugin
import fleet.marine.frontend.MarineTool
import fleet.protocol.run.CommandLineTask
import java.util.concurrent.TimeUnit
import kotlin.test.fail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import noria.model.CommonTrigger
import noria.model.press

/** A Marine terminal as the host starts it: the plug-in loaded, its tool's shell running, its view rendered. */
class MarineTerminal : AutoCloseable {
  /**
   * A SupervisorJob keeps one failing child from cancelling the rest. close() cancels the whole
   * scope.
   */
  private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
  private val pluginScope = loadPlugin(MarinePlugin(), scope)
  /**
   * Runs in the JVM's working directory on the local host.
   */
  private val directory = FileAddress(Host.local.id, System.getProperty("user.dir"))
  /**
   * The cast throws ClassCastException during construction if the task is not a CommandLineTask.
   */
  val runNode = startTerminalRun(runBlocking { MarineTool.createTerminalRunTask(directory) } as CommandLineTask, directory, scope)

  init {
    // Runs after every property above is set. If no prompt shows within the polling limit,
    // construction fails the test.
    waitFor { it.part != null && ("#" in it.text || "$" in it.text) }
  }

  fun frame(): Frame = render(pluginScope) { with(MarineTool) { terminalView(runNode) } }

  /**
   * Makes up to 200 tries, 25 ms apart, so about 5 seconds plus render time. It returns the first
   * frame that matches. On timeout it renders one more frame for the failure message.
   */
  fun waitFor(condition: (Frame) -> Boolean): Frame {
    repeat(200) {
      val frame = frame()
      if (condition(frame)) return frame
      Thread.sleep(25)
    }
    fail("timed out, last frame:\n" + frame().text)
  }

  /**
   * part!! throws if no part has the focus.
   */
  fun type(text: String) = runBlocking { frame().part!!.model.type(text) }

  /**
   * Returns whether the focused part handled the trigger; tests check for false when a key
   * propagates.
   */
  fun press(trigger: CommonTrigger): Boolean = frame().part!!.press(trigger, scope)

  /** Types [command] into the focused input and runs it; returns the frame once a new empty cell has the focus. */
  fun run(command: String): Frame {
    // Remembers the focused cell before running, so waitFor can tell when a different one gets the
    // focus.
    val cell = frame().focusedCell()
    type(command)
    press(CommonTrigger.Confirm)
    return waitFor { it.focusedCell().let { focused -> focused != null && focused != cell } && it.focusedText().isEmpty() }
  }

  /** The cell whose input has the focus. */
  fun Frame.focusedCell(): MarineCellEntity? =
    (part?.data?.get(FleetDataKeys.lastEditorEntity) as EditorEntity?)?.let { lookupOne(MarineCellEntity::document, it.document) }

  /**
   * Throws if no part has the focus.
   */
  fun Frame.focusedText(): String = part!!.model.editor.document.text.charSequence().toString()

  override fun close() {
    // Closes input first, which gives the shell end-of-file. The process gets up to 5 seconds to
    // exit, and destroy ends it if it is still running.
    terminalRun(runNode).input.close()
    terminalRun(runNode).process.waitFor(5, TimeUnit.SECONDS)
    terminalRun(runNode).process.destroy()
    scope.cancel()
  }
}

/**
 * Polls like waitFor, without frames, for tests that have no terminal.
 */
fun eventually(condition: () -> Boolean) {
  repeat(200) {
    if (condition()) return
    Thread.sleep(25)
  }
  fail("timed out")
}
