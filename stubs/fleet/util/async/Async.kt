// Stand-in for Fleet (the host is absent): runCatching that lets cancellation through.
package fleet.util.async

import kotlinx.coroutines.CancellationException

inline fun <T> catching(f: () -> T): Result<T> =
  try {
    Result.success(f())
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Throwable) {
    Result.failure(e)
  }
