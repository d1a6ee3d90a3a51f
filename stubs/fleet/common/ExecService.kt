// Stand-in for Fleet (the host is absent): process execution on this machine; its environment defaults to this
// process's and a test may replace it.
package fleet.common

class ExecService {
  @Volatile
  var environment: Map<String, String> = System.getenv()
}
