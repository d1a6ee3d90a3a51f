/*
 * Runs a real shell through MarineTerminal, which each test closes with use. The tests check the
 * text of rendered frames, in which "----" separates cells and markers such as [checkmark],
 * [progress] and [search] stand for icons. Together they cover running commands, walking history
 * with the arrow keys, typing into a running program and showing the alternative screen buffer.
 */
package fleet.marine

import fleet.marine.common.MarineCellStatus
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import noria.model.CommonTrigger

class MarineTerminalTest {
  @Test
  fun `a cell runs its command and a new focused cell follows`() = MarineTerminal().use { terminal ->
    val frame = terminal.run("echo hello")
    // Destructuring throws if the text has fewer than two parts, and ignores any parts beyond the
    // second.
    val (executed, next) = frame.text.split("----")
    // The input line marks its command word as {command|echo}, and the output is indented by two
    // spaces.
    assertTrue("{command|echo} hello\n  hello\n" in executed, executed)
    // The elapsed time is a number with an optional m, u or n prefix before s, for example "1.2ms
    // Exit code: 0".
    assertTrue(Regex("""[0-9.]+[mun]?s Exit code: 0""") in executed, executed)
    assertTrue("[checkmark]" in executed, executed)
    assertTrue(next.trimEnd().endsWith(">"), next)
    // Index 1 is the ls cell, since the echo cell still comes first.
    val failed = terminal.run("ls /nonexistent").text.split("----")[1]
    assertTrue("No such file or directory" in failed && "Exit code: 2" in failed, failed)
  }

  @Test
  fun `up and down walk the history and give back what was typed`() = MarineTerminal().use { terminal ->
    assertFalse(terminal.press(CommonTrigger.ArrowUp), "an empty history propagates")
    terminal.run("echo one")
    terminal.run("echo two")
    terminal.type("draft")
    // Up goes from the newest command to the older one, and a third Up stays on the oldest. Down
    // goes back to "echo two", then past the newest entry to the typed draft.
    val steps = listOf(CommonTrigger.ArrowUp to "echo two", CommonTrigger.ArrowUp to "echo one", CommonTrigger.ArrowUp to "echo one",
                       CommonTrigger.ArrowDown to "echo two", CommonTrigger.ArrowDown to "draft")
    for ((key, text) in steps) {
      assertTrue(terminal.press(key))
      // The editor text changes asynchronously, so each step polls for it.
      with(terminal) { waitFor { it.focusedText() == text } }
    }
    assertFalse(terminal.press(CommonTrigger.ArrowDown), "out of the history, Down propagates")
  }

  @Test
  fun `typing into a running cell's output reaches the program, and up there moves to its input`() = MarineTerminal().use { terminal ->
    with(terminal) {
      // \$ keeps Kotlin from treating $x as a template, so the shell receives $x.
      type("echo ready; read x; echo got \$x")
      press(CommonTrigger.Confirm)
      // the program asks before it reads, in the output that has the focus
      waitFor { "> ready" in it.text }
      // Typed into the focused output; the newline ends the line that read takes.
      type("hi\n")
      // Once the program finishes, the focus is back in a cell's input.
      waitFor { "  got hi\n" in it.text && it.focusedCell() != null }

      type("read y")
      press(CommonTrigger.Confirm)
      // read y keeps waiting, so the cell keeps running with its output focused and no cell input
      // focused.
      waitFor { it.part != null && it.focusedCell() == null && "[progress]" in it.text }
      // In a running cell's output, Up is handled and moves the focus to that cell's input, which
      // still holds the command.
      assertTrue(press(CommonTrigger.ArrowUp))
      val input = waitFor { it.focusedCell() != null }
      assertEquals("read y", input.focusedText())
      assertEquals(MarineCellStatus.Running, input.focusedCell()!!.status)
    }
  }

  @Test
  fun `the alternative buffer shows the plain terminal and its search panel`() = MarineTerminal().use { terminal ->
    terminal.type("printf '\\033[?1049h'")
    terminal.press(CommonTrigger.Confirm)
    terminal.waitFor { "[search]" in it.text }
    // Sent with a trailing newline instead of Confirm.
    terminal.type("printf '\\033[?1049l'\n")
    // Once the buffer is left, the cell view and its "----" separators come back.
    assertTrue("----" in terminal.waitFor { "[search]" !in it.text && it.part != null }.text)
  }
}
