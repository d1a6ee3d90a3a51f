// Stand-in for Fleet (the host is absent): the exec service of the host that holds a file.
package fleet.common.fs

import fleet.api.FileAddress
import fleet.common.ExecService
import fleet.common.topology.Host

fun execService(address: FileAddress): ExecService? = Host.lookup(address.hostId)?.exec
