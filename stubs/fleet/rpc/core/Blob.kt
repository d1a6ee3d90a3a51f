// Stand-in for Fleet (the host is absent): bytes sent over the wire.
package fleet.rpc.core

class Blob(val bytes: ByteArray)
