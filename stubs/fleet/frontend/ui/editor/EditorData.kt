// Stand-in for Fleet's editor UI (the host is absent): an editor entity's model, and its highlighting by the node
// highlighter registered for its document's language over the shell parse.
package fleet.frontend.ui.editor

import fleet.common.document.EditorEntity
import fleet.compose.theme.Theme
import fleet.frontend.editor.EntityEditor
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.language.shell.parseShell
import fleet.util.openmap.BoundedOpenMap
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.Highlighter

fun editorData(editor: EditorEntity, theme: Theme, settings: BoundedOpenMap): EditorData =
  EditorData(theme, ContributionScope.nodeHighlighters[editor.document.language]?.let { highlighter ->
    Highlighter { text -> parseShell(text).walk().mapNotNull { node -> highlighter(node)?.let { node.start until node.end to it } }.toList() }
  })

fun editorModel(editor: EditorEntity, pluginScope: PluginScope, readOnly: Boolean): EditorModel = object : EditorModel {
  override val editor = EntityEditor(editor)
}
