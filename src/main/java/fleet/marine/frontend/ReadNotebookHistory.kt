/*
 * Returns the command history of the notebook whose output holder is the given entity, or an empty
 * list when no such notebook exists.
 */
package fleet.marine.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.common.run.api.output.EntityWithOutput
import fleet.marine.common.MarineNotebookEntity
import noria.NoriaContext

internal class ReadNotebookHistory(private val outputHolder: EntityWithOutput): (NoriaContext) -> List<String> {
  override fun invoke(cell: NoriaContext): List<String> {
    return lookupOne(MarineNotebookEntity::outputHolder, outputHolder)?.history ?: emptyList()
  }
}
