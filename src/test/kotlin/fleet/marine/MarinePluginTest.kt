/*
 * Tests MarinePlugin's contributions, its shell choice, rc files, highlighting and PATH
 * completion. Tests that use PATH point the local host's environment at a fresh temporary
 * directory and create files in it; restore() then puts back the environment captured at
 * construction.
 */
package fleet.marine

import andel.editor.CaretPosition
import andel.text.Text
import com.jetbrains.rhizomedb.newEntity
import fleet.api.FileAddress
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.sh.ShTypes
import fleet.com.intellij.sh.lexer.ShTokenTypes
import fleet.common.document.DocumentEntity
import fleet.common.document.LocalAnchor
import fleet.common.document.newEditor
import fleet.common.topology.Host
import fleet.frontend.run.api.terminal.ShellName
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.loadPlugin
import fleet.language.shell.parseShell
import fleet.language.shell.shellEditorScheme
import fleet.marine.frontend.MarineActionIds
import fleet.marine.frontend.MarineLanguageId
import fleet.marine.frontend.MarinePlugin
import fleet.marine.frontend.MarineNodeHighlighter
import fleet.marine.frontend.MarineTool
import fleet.marine.frontend.MarineShellChoice
import fleet.marine.frontend.completion.collectCompletionItems
import fleet.marine.frontend.marineNodeHighlighter
import fleet.marine.frontend.withMarineRcFileOrNull
import fleet.protocol.code.completion.CompletionItem
import fleet.protocol.run.CommandLineTask
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectory
import kotlin.io.path.createFile
import kotlin.io.path.createSymbolicLinkPointingTo
import kotlin.io.path.createTempDirectory
import kotlin.io.path.exists
import kotlin.io.path.setPosixFilePermissions
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class MarinePluginTest {
  /**
   * Captured before any test changes it, so restore() can undo the PATH each test sets.
   */
  private val environment = Host.local.exec.environment
  private val path = createTempDirectory()

  @AfterTest
  fun restore() {
    Host.local.exec.environment = environment
  }

  /**
   * Creates an empty file with mode rwxr-xr-x in the temporary PATH directory.
   */
  private fun executable(name: String) = path.resolve(name).createFile().setPosixFilePermissions(java.nio.file.attribute.PosixFilePermissions.fromString("rwxr-xr-x"))

  @Test
  fun `loading registers the terminal tool, the highlighter, the action ids and the completer`() {
    loadPlugin(MarinePlugin(), GlobalScope)
    // terminalTools holds suppliers; invoking the last one must return the MarineTool object
    // itself.
    assertSame(MarineTool, ContributionScope.terminalTools.last()())
    assertSame(MarineNodeHighlighter, ContributionScope.nodeHighlighters[MarineLanguageId])
    assertTrue(ContributionScope.actionIds.containsAll(MarineActionIds.entries.map { it.id }))
    assertNotNull(ContributionScope.completers[MarineLanguageId])
  }

  @Test
  fun `a supported shell is kept, zsh gets -g, another falls back to the first supported shell on PATH`() = runBlocking {
    // At first PATH holds only the empty temporary directory, so no supported shell can be found.
    Host.local.exec.environment = mapOf("PATH" to path.toString())
    val choose = MarineShellChoice(FileAddress(Host.local.id, path.toString()))
    val sh = CommandLineTask("/bin/sh")
    // bash and zsh are supported and kept as given, and zsh gets -g appended.
    assertEquals(CommandLineTask("/bin/bash"), choose(CommandLineTask("/bin/bash"), ShellName.bash))
    assertEquals(CommandLineTask("/bin/zsh", listOf("-g")), choose(CommandLineTask("/bin/zsh"), ShellName.zsh))
    // sh isn't supported and nothing is on PATH, so the given task comes back unchanged.
    assertEquals(sh, choose(sh, ShellName.of("sh")))
    executable("bash")
    // With bash on PATH, sh is replaced by a bare bash started with -l.
    assertEquals(CommandLineTask("bash", listOf("-l")), choose(sh, ShellName.of("sh")))
    executable("zsh")
    // With both present the test expects zsh with -g and -l, which needs zsh to come before bash
    // in SUPPORTED_SHELLS.
    assertEquals(CommandLineTask("zsh", listOf("-g", "-l")), choose(sh, ShellName.of("sh")))
  }

  @Test
  fun `each supported shell gets its own rc file`() = runBlocking {
    // The rc file is the argument after --rcfile, -C or -File with any "source " prefix removed,
    // or otherwise .zshenv under ZDOTDIR.
    fun rcFile(task: CommandLineTask) = (task.args.zipWithNext().firstOrNull { it.first in setOf("--rcfile", "-C", "-File") }?.second?.removePrefix("source ")
                                         ?: task.env["ZDOTDIR"]?.let { "$it/.zshenv" })?.let(Path::of)
    for ((shell, file) in listOf("bash" to "bash/bash.in", "zsh" to "zsh/.zshenv", "fish" to "fish/init.fish", "pwsh" to "pwsh/pwsh.ps1")) {
      val rc = rcFile(CommandLineTask("/usr/bin/$shell").withMarineRcFileOrNull() as CommandLineTask)!!
      // Each shell's rc file must exist and end with that shell's own path.
      assertTrue(rc.endsWith(file) && rc.exists(), "$rc")
    }
    // sh has no rc file, so the task comes back equal to the input.
    assertEquals(CommandLineTask("/bin/sh"), CommandLineTask("/bin/sh").withMarineRcFileOrNull())
  }

  @Test
  fun `options of a simple command are constants, other words are as the shell highlights them`() {
    val nodes = parseShell("ls -la src | -x").walk().toList()
    fun key(text: String, type: IElementType) = marineNodeHighlighter(nodes.single { it.text == text && it.type == type })
    // -la is an option of the simple command ls, so it is highlighted as a predefined constant;
    // the plain argument src gets no key.
    assertEquals(shellEditorScheme.predefinedConstant, key("-la", ShTypes.LITERAL))
    assertEquals(null, key("src", ShTypes.LITERAL))
    assertEquals(shellEditorScheme.command, key("ls", ShTokenTypes.GENERIC_COMMAND_DIRECTIVE))
    // -x stands in command position after the pipe, so it is highlighted as a command, not as an
    // option.
    assertEquals(shellEditorScheme.command, key("-x", ShTokenTypes.GENERIC_COMMAND_DIRECTIVE))
  }

  @Test
  fun `the command word completes from the regular files on PATH, each once, popular ones first`() = runBlocking {
    // PATH lists the temporary directory first, then other. git is in both, gidir is a directory
    // and gilink links to a directory, so only git and gizmo are regular files.
    val other = createTempDirectory()
    path.resolve("gizmo").createFile()
    path.resolve("git").createFile()
    other.resolve("git").createFile()
    path.resolve("gidir").createDirectory()
    path.resolve("gilink").createSymbolicLinkPointingTo(other)
    Host.local.exec.environment = mapOf("PATH" to "$path:$other")
    // Builds an editor with the caret at the end of the text and collects every completion item at
    // that offset.
    suspend fun complete(text: String) = newEditor(newEntity(DocumentEntity::class.java) {
      this.text = Text.makeText(text)
      location = FileAddress(Host.local.id, path.toString())
    }, listOf(CaretPosition(text.length.toLong()))).let { editor ->
      collectCompletionItems(editor, LocalAnchor(text.length.toLong())).toList().map { it as CompletionItem.Basic }
    }
    // git appears once with priority 0 and gizmo with priority 1; the pairs are sorted by priority
    // before the comparison.
    assertEquals(listOf("git" to 0, "gizmo" to 1), complete("gi").map { it.filteringString to it.priority }.sortedBy { it.second })
    // Only the command word completes, so nothing is offered after ls.
    assertEquals(emptyList(), complete("ls gi"))
    Files.delete(path.resolve("gilink"))
  }
}
