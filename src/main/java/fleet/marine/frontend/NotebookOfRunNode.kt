/*
 * Finds the Marine notebook whose outputHolder is the given run node, in the database bound to the
 * current thread. It returns null when no notebook matches and throws IllegalArgumentException
 * when more than one does.
 */
package fleet.marine.frontend

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.marine.common.MarineNotebookEntity

internal class NotebookOfRunNode(val entity: SequentialRunNodeEntity) : () -> MarineNotebookEntity? {
  override fun invoke(): MarineNotebookEntity? {
    val prop = MarineNotebookEntity::outputHolder
    val value = entity
    var single: Any? = null
    var found = false
    // at most one notebook may refer to this run node as its output holder
    for (element in lookupImpl(DbContext.threadBound.impl, prop, value, MarineNotebookEntity::class) as Iterable<*>) {
      // A second match throws before it is stored, and the message names both matches.
      if (found) {
        throw IllegalArgumentException(
          "Collection contains more than one matching element: $single, $element  searched prop $prop and value $value")
      }
      single = element
      found = true
    }
    return single as MarineNotebookEntity?
  }
}
