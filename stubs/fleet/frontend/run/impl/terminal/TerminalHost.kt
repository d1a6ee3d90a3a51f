// Stand-in for Fleet's terminal host (the host is absent): a run is its command line as a real process over pipes.
// Its output stream becomes TerminalCommands: lines become AppendHistory, an unfinished line an UpdateScreen, the
// OSC 133 marks (A prompt start, B prompt end, D;<exit code> command done) an ExecutionUnitComplete that carries
// the next prompt, and ESC[?1049h / ESC[?1049l switch to the alternative buffer and back.
package fleet.frontend.run.impl.terminal

import com.jetbrains.rhizomedb.newEntity
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.api.exec.Line
import fleet.common.ExecService
import fleet.common.run.api.RunOutputEntity
import fleet.common.run.api.Screen
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.common.topology.Host
import fleet.frontend.run.api.terminal.ShellName
import fleet.frontend.run.impl.terminal.view.TerminalSize
import fleet.protocol.run.CommandLineTask
import fleet.protocol.run.RunTask
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import noria.MutableStateCell
import noria.StateCell

class TerminalRun(val process: Process, val scope: CoroutineScope) {
  val input = Channel<StdinCommand>(Channel.UNLIMITED)
  val mainOutput = Channel<List<TerminalCommand>>(Channel.UNLIMITED)
  val alternativeOutput = Channel<List<TerminalCommand>>(Channel.UNLIMITED)
  @Volatile var alternative = false
  @Volatile var isAlternativeBuffer: StateCell<Boolean>? = null
  @Volatile var execStart: Long? = null
  var states: Pair<StateCell<Any?>, StateCell<TerminalState>>? = null

  fun send(commands: List<TerminalCommand>, main: Boolean = false) {
    if (commands.isNotEmpty()) (if (main || !alternative) mainOutput else alternativeOutput).trySend(commands)
  }
}

private val runs = ConcurrentHashMap<EntityWithOutput, TerminalRun>()

fun terminalRun(runNode: EntityWithOutput): TerminalRun = runs.getValue(runNode)

/** Pipes have no window size: a run has nothing to resize. */
fun resizeTerminal(runNode: EntityWithOutput, size: TerminalSize) {}

fun startTerminalRun(task: CommandLineTask, workingDirectory: FileAddress, scope: CoroutineScope): SequentialRunNodeEntity {
  val process = ProcessBuilder(listOf(task.command) + task.args)
    .directory(File(workingDirectory.path))
    .redirectErrorStream(true)
    .apply { environment().putAll(Host.local.exec.environment + task.env) }
    .start()
  val node = newEntity(SequentialRunNodeEntity::class.java) {
    output = newEntity(RunOutputEntity::class.java) {}
    this.workingDirectory = workingDirectory
  }
  val run = TerminalRun(process, scope)
  runs[node] = run
  scope.launch(Dispatchers.IO) {
    process.outputStream.use { stdin ->
      for (command in run.input) {
        if (run.execStart == null) run.execStart = System.nanoTime()
        stdin.write(command.data.bytes)
        stdin.flush()
      }
    }
  }
  thread(isDaemon = true) { OutputParser(run).read() }
  return node
}

fun createTerminalStates(runNode: EntityWithOutput,
                         mainBufferRenderer: TerminalRenderer,
                         alternativeBufferRenderer: TerminalRenderer,
                         isAlternativeBuffer: StateCell<Boolean>,
                         viewId: String): Pair<StateCell<Any?>, StateCell<TerminalState>> {
  val run = terminalRun(runNode)
  synchronized(run) {
    run.states?.let { return it }
    run.isAlternativeBuffer = isAlternativeBuffer
    isAlternativeBuffer.update { run.alternative }
    val main = MutableStateCell(mainBufferRenderer.initState(runNode))
    val alternative = MutableStateCell(alternativeBufferRenderer.initState(runNode))
    // the views update on one thread, in order, as on the host's UI thread: a change is seen before later output
    val ui = Dispatchers.Default.limitedParallelism(1)
    run.scope.launch(ui) { mainBufferRenderer.update(runNode, run.input, run.mainOutput, main) }
    run.scope.launch(ui) { alternativeBufferRenderer.update(runNode, run.input, run.alternativeOutput, alternative) }
    @Suppress("UNCHECKED_CAST")
    return (main to alternative as StateCell<TerminalState>).also { run.states = it }
  }
}

private class OutputParser(val run: TerminalRun) {
  val line = StringBuilder()
  val prompt = StringBuilder()
  val lines = mutableListOf<Line>()
  var escape: StringBuilder? = null
  var inPrompt = false
  var carriageReturn = false
  var exitCode = 0
  var elapsed = 0L

  fun read() {
    run.send(listOf(TerminalCommand.ProcessLaunched()), main = true)
    val reader = run.process.inputStream.reader()
    val buffer = CharArray(8192)
    while (true) {
      // a destroyed process closes the stream
      val n = try { reader.read(buffer) } catch (e: java.io.IOException) { -1 }
      if (n < 0) break
      for (i in 0 until n) feed(buffer[i])
      flush()
    }
    run.mainOutput.close()
    run.alternativeOutput.close()
  }

  fun feed(c: Char) {
    escape?.let { e ->
      e.append(c)
      val s = e.toString()
      val done = when {
        s.length == 1 -> c != '[' && c != ']'
        s[0] == '[' -> c in '@'..'~'
        else -> c == '\u0007' || s.endsWith("\u001b\\")
      }
      if (done) escape = null.also { control(s) }
      return
    }
    val text = if (inPrompt) prompt else line
    when {
      c == '\u001b' -> escape = StringBuilder()
      c == '\r' -> carriageReturn = true
      c == '\n' && !inPrompt -> lines += Line(line.toString()).also { line.clear() }
      c == '\b' -> if (text.isNotEmpty()) text.setLength(text.length - 1)
      c >= ' ' || c == '\t' || c == '\n' -> {
        if (carriageReturn && !inPrompt) line.clear()
        text.append(c)
      }
    }
    if (c != '\r') carriageReturn = false
  }

  fun control(s: String) {
    when {
      s == "[?1049h" || s == "[?1049l" -> {
        flush()
        run.alternative = s.endsWith("h")
        run.isAlternativeBuffer?.update { run.alternative }
      }
      s.startsWith("]133;A") -> {
        if (line.isNotEmpty()) lines += Line(line.toString()).also { line.clear() }
        flush()
        inPrompt = true
        prompt.clear()
      }
      s.startsWith("]133;B") -> {
        inPrompt = false
        run.execStart = null
        val promptLines = prompt.split('\n').map { Line(it) }
        run.send(listOf(TerminalCommand.ExecutionUnitComplete(exitCode, elapsed, promptLines, System.nanoTime())), main = true)
        exitCode = 0
        elapsed = 0
      }
      s.startsWith("]133;D") -> {
        exitCode = s.removePrefix("]133;D;").takeWhile { it.isDigit() }.toIntOrNull() ?: 0
        elapsed = run.execStart?.let { System.nanoTime() - it } ?: 0
      }
    }
  }

  fun flush() {
    val commands = mutableListOf<TerminalCommand>()
    if (lines.isNotEmpty()) commands += TerminalCommand.AppendHistory(lines.toList(), System.nanoTime()).also { lines.clear() }
    if (line.isNotEmpty()) commands += TerminalCommand.UpdateScreen(Screen(listOf(Line(line.toString())), line.length), System.nanoTime())
    run.send(commands)
  }
}

fun isInPath(execService: ExecService, name: String): Boolean =
  execService.environment["PATH"].orEmpty().split(File.pathSeparator).any { dir ->
    dir.isNotEmpty() && Path.of(dir, name).let { Files.isRegularFile(it) && Files.isExecutable(it) }
  }

/** The user's shell ($SHELL, else sh) as a task, as the tool customises it for that shell. */
suspend fun createShellRunTask(customize: suspend (CommandLineTask, ShellName) -> CommandLineTask): CommandLineTask {
  val shell = Host.local.exec.environment["SHELL"] ?: "/bin/sh"
  return customize(CommandLineTask(shell), ShellName.of(shell))
}

/**
 * Copies the rc folder [id] out of the resources (once: [hash] names the copy) and attaches the file that [rcFile]
 * picks for the task's shell; bash ignores --rcfile in a login shell, so its -l is handed to the rc file instead.
 */
suspend fun withRCFileOrNull(task: RunTask, id: String, hash: String, rcFile: (ProtocolPath, ShellName) -> ProtocolPath?): RunTask {
  if (task !is CommandLineTask) return task
  val shell = ShellName.of(task.command)
  val copy = Path.of(System.getProperty("java.io.tmpdir"), "$id-$hash")
  if (!Files.exists(copy)) {
    val source = Path.of(TerminalRun::class.java.classLoader.getResource(id)!!.toURI())
    val temp = Files.createTempDirectory(id)
    Files.walk(source).use { paths -> paths.forEach { Files.copy(it, temp.resolve(source.relativize(it).toString()), StandardCopyOption.REPLACE_EXISTING) } }
    runCatching { Files.move(temp, copy, StandardCopyOption.ATOMIC_MOVE) }
  }
  val file = rcFile(ProtocolPath(copy.toString()), shell)?.path ?: return task
  return when (shell) {
    ShellName.bash -> task.copy(args = task.args.filter { it != "-l" } + listOf("--rcfile", file, "-i"),
                                env = task.env + if ("-l" in task.args) mapOf("LOGIN_SHELL" to "1") else emptyMap())
    ShellName.zsh -> task.copy(args = task.args + "-i", env = task.env + ("ZDOTDIR" to Path.of(file).parent.toString()))
    ShellName.fish -> task.copy(args = task.args + listOf("-i", "-C", "source $file"))
    else -> task.copy(args = task.args + listOf("-NoExit", "-File", file))
  }
}
