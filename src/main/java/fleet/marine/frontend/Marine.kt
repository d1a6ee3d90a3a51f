/*
 * Defines the identifiers for the Marine language, its run output kind and its plugin, along with
 * the shells it supports. It also provides two helpers: one that attaches a Marine rc file to a
 * run task, and one that highlights shell syntax nodes.
 */
package fleet.marine.frontend

import fleet.api.workspace.document.LanguageId
import fleet.bundles.PluginName
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.sh.ShTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.run.api.RunOutputKind
import fleet.frontend.run.api.terminal.ShellName
import fleet.frontend.run.impl.terminal.withRCFileOrNull
import fleet.language.shell.shellEditorScheme
import fleet.language.shell.shellNodeHighlighter
import fleet.protocol.run.RunTask

import noria.model.components.editor.TextAttributesKey

val MarineLanguageId: LanguageId = LanguageId("Marine")

val MarineOutputKind: RunOutputKind = RunOutputKind("marine")

/**
 * These are the same four shells that withMarineRcFileOrNull maps to an rc file.
 */
val SUPPORTED_SHELLS = arrayOf(ShellName.zsh, ShellName.fish, ShellName.bash, ShellName.pwsh)

private const val MARINE_RC_ID = "fleet-marine-terminal-rc"

private const val MARINE_RC_HASH = "d9360132a548ef9b4a5dde812756830548c7b202b81b0b8b7c693a1ab69d39a1"

val MARINE_PLUGIN = PluginName("fleet.marine")

/**
 * Passes the rc id and hash to withRCFileOrNull, together with a lambda that picks a path inside
 * the rc directory per shell; any shell outside these four makes the lambda return null.
 */
suspend fun RunTask.withMarineRcFileOrNull(): RunTask =
  withRCFileOrNull(this, MARINE_RC_ID, MARINE_RC_HASH) { rcFiles, shellName ->
    // rc file of each supported shell inside the rc directory
    when (shellName) {
      ShellName.zsh -> rcFiles.child("zsh", ".zshenv")
      ShellName.bash -> rcFiles.child("bash", "bash.in")
      ShellName.fish -> rcFiles.child("fish", "init.fish")
      ShellName.pwsh -> rcFiles.child("pwsh", "pwsh.ps1")
      else -> null
    }
  }

fun marineNodeHighlighter(node: SyntaxNode): TextAttributesKey? {
  // Nodes whose type is not an IElementType get no highlighting at all.
  val elementType = node.type as? IElementType ?: return null
  // Lazy so the parent lookup only runs when the node is a literal starting with "-", thanks to
  // short-circuiting &&.
  val parentType by lazy { node.parent()?.type }
  // options of a simple command are shown as constants
  return if (elementType == ShTypes.LITERAL && node.text.startsWith("-") && parentType == ShTypes.SIMPLE_COMMAND) {
    // For example, "-la" in "ls -la" is a LITERAL under SIMPLE_COMMAND and gets the constant
    // colour.
    shellEditorScheme.predefinedConstant
  }
  else {
    // Everything else, including a "-x" literal outside a simple command, uses the ordinary shell
    // highlighter.
    shellNodeHighlighter(node)
  }
}
