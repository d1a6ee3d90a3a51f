// Stand-in for Fleet's frontend actions (the host is absent).
package fleet.frontend.actions

import fleet.common.document.EditorEntity
import fleet.kernel.plugins.ContributionScope
import noria.model.DataKey

object FleetDataKeys {
  val lastEditorEntity = DataKey<EditorEntity>("lastEditorEntity")
}

fun ContributionScope.reportedActions(ids: () -> List<String>) {
  actionIds += ids()
}
