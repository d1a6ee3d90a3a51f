// Stand-in for Fleet (the host is absent): the one host there is, this machine.
package fleet.common.topology

import fleet.api.FileSystemApi
import fleet.api.OS
import fleet.common.ExecService

class Host(val id: String, val os: OS, val exec: ExecService, val fs: Fs) {
  class Fs(val fs: FileSystemApi)

  companion object {
    val local: Host = Host("local", if (System.getProperty("os.name").startsWith("Windows")) OS.Windows else OS.Unix,
                           ExecService(), Fs(FileSystemApi()))

    fun lookup(hostId: String): Host? = local.takeIf { it.id == hostId }
  }
}
