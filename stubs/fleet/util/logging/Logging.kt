// Stand-in for Fleet (the host is absent): loggers; errors go to standard error, traces are dropped.
package fleet.util.logging

class KLogger(val name: String) {
  fun error(e: Throwable? = null, message: () -> String) {
    System.err.println("ERROR $name: ${message()}" + (e?.let { " ($it)" } ?: ""))
  }

  fun trace(message: () -> String) {}
}

object KLoggers {
  fun logger(name: String): KLogger = KLogger(name)
  fun logger(source: () -> Unit): KLogger = KLogger(loggerNameFromSource(source))
}

fun loggerNameFromSource(source: () -> Unit): String = source.javaClass.name.substringBefore("LoggerSource")
