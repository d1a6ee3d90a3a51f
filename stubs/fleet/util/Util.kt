// Stand-in for Fleet (the host is absent): the utilities of fleet.util that Marine calls.
package fleet.util

import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

data class UID(val id: String) {
  companion object {
    fun random(): UID = UID(java.util.UUID.randomUUID().toString())
  }
}

class AtomicRef<T>(value: T) {
  private val ref = AtomicReference(value)
  fun get(): T = ref.get()
  fun set(value: T) = ref.set(value)
}

private val counter = AtomicLong()

fun nextLongValue(): Long = counter.incrementAndGet()
