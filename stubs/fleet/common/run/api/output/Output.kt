// Stand-in for Fleet (the host is absent): an entity that owns a run output.
package fleet.common.run.api.output

import com.jetbrains.rhizomedb.Entity
import fleet.common.run.api.RunOutputEntity

interface EntityWithOutput : Entity {
  var output: RunOutputEntity
}
