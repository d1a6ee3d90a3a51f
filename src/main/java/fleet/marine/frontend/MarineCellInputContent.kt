/*
 * Renders a cell's input editor over the cell's inputEditorState entity. It builds editor data
 * with the terminal text spec and an editor model, then shows the editor under the editor data's
 * theme. Inside a boundary, it mirrors the view's focus into the entity through
 * InputFocusObserver. It also queues hiding the entity through InputDestroyHandler when the
 * boundary is destroyed.
 */
package fleet.marine.frontend

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import fleet.compose.foundation.focusData
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.theme
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.run.impl.terminal.view.withTerminalTextSpec
import fleet.frontend.ui.editor.editorData
import fleet.frontend.ui.editor.editorModel
import fleet.kernel.plugins.PluginScope
import fleet.util.openmap.BoundedOpenMap

import noria.Cell
import noria.NoriaContext
import noria.memo
import noria.model.CommonDataKeys
import noria.observe
import noria.onDestroy
import noria.ui.components.editor.Editor
import noria.ui.core.boundary
import noria.ui.core.focusState

internal class MarineCellInputContent(
  private val cellState: Cell<MarineCell>,
  private val textSpec: TextSpec,
  private val pluginScope: PluginScope
) : (NoriaContext) -> Unit {
  override fun invoke(boundary: NoriaContext) {
    val cell = boundary.read(cellState)
    val editor = cell.inputEditorState
    // The editor data is memoized and the model is remembered, so both are reused across
    // recompositions; the model is built once, with false as its third argument.
    val editorData = boundary.memo {
      editorData(editor, theme.withTerminalTextSpec(textSpec), BoundedOpenMap.empty())
    }
    val editorModel = boundary.remember {
      editorModel(editor, pluginScope, false)
    }
    boundary.CompositionLocalProvider(
      LocalTheme provides editorData.theme,
    ) {
      this.boundary {
        observe(focusState(), InputFocusObserver(pluginScope, editor))
        onDestroy(InputDestroyHandler(pluginScope, editor))
        // Expose the editor to focus-dependent actions
        Editor(editorData, editorModel, Modifier.focusData {
          put(CommonDataKeys.editorModel, editorModel)
          // The editor entity exposed here is what Main reads for completion and to find the cell,
          // by looking up the entity's document.
          put(FleetDataKeys.lastEditorEntity, editor)
        })
      }
    }
  }
}
