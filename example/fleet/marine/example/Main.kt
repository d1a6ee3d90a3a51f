// The host's part of the example, and no more: loads the Marine plug-in into the Fleet stand-in (stubs/), starts the
// terminal of its tool in the current directory and prints the command line, then the terminal's text frame after
// each input line. Plain text is typed into the focused input and Enter pressed (waiting, boundedly, for the cell
// to finish); `:up`, `:down`, `:enter` press keys; `:type TEXT` types; `:complete` lists the completions at the
// caret; `:send TEXT` types TEXT and a newline into the focused output. End of input ends the shell.
package fleet.marine.example

import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.common.topology.Host
import fleet.frontend.Frame
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.completionList
import fleet.frontend.render
import fleet.frontend.run.impl.terminal.startTerminalRun
import fleet.frontend.run.impl.terminal.terminalRun
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.loadPlugin
import fleet.marine.common.MarineCellEntity
import fleet.marine.common.MarineCellStatus
import fleet.marine.frontend.MarinePlugin
import fleet.protocol.run.CommandLineTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import noria.model.CommonTrigger
import noria.model.press

fun main(): Unit = runBlocking(Dispatchers.Default) {
  val pluginScope = loadPlugin(MarinePlugin(), this)
  val tool = ContributionScope.terminalTools.single()()
  val directory = FileAddress(Host.local.id, System.getProperty("user.dir"))
  val task = tool.createTerminalRunTask(directory) as CommandLineTask
  println((task.env.map { (name, value) -> "$name=$value" } + task.command + task.args).joinToString(" "))
  val runNode = startTerminalRun(task, directory, this)
  fun frame(): Frame = render(pluginScope) { with(tool) { terminalView(runNode) } }

  suspend fun waitFor(millis: Long, done: (Frame) -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!done(frame()) && System.currentTimeMillis() < end) delay(50)
  }

  suspend fun settle() {
    var last = ""
    waitFor(2000) { frame -> (frame.text == last).also { last = frame.text } }
  }

  waitFor(10_000) { it.part != null }
  settle()
  for (line in generateSequence(::readlnOrNull)) {
    val part = frame().part
    when {
      part == null -> println("(nothing has the focus)")
      line == ":up" -> part.press(CommonTrigger.ArrowUp, this)
      line == ":down" -> part.press(CommonTrigger.ArrowDown, this)
      line == ":enter" -> part.press(CommonTrigger.Confirm, this)
      line.startsWith(":type ") -> part.model.type(line.removePrefix(":type "))
      line.startsWith(":send ") -> part.model.type(line.removePrefix(":send ") + "\n")
      line == ":complete" -> {
        val editor = part.data[FleetDataKeys.lastEditorEntity] as EditorEntity?
        println("completions: " + editor?.let { completionList(it) }.orEmpty().joinToString(" ") { it.filteringString })
      }
      else -> {
        val cell = (part.data[FleetDataKeys.lastEditorEntity] as EditorEntity?)?.let { lookupOne(MarineCellEntity::document, it.document) }
        val before = cell?.status
        part.model.type(line)
        if (!part.press(CommonTrigger.Confirm, this)) part.model.type("\n")
        if (cell != null) waitFor(3000) { cell.status is MarineCellStatus.Complete && cell.status != before }
      }
    }
    settle()
    println("--- $line")
    println(frame().text)
  }
  terminalRun(runNode).input.close()
  if (!terminalRun(runNode).process.waitFor(5, TimeUnit.SECONDS)) terminalRun(runNode).process.destroy()
  coroutineContext.cancelChildren()
}
