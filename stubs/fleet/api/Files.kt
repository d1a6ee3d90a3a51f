// Stand-in for Fleet (the host is absent): file addresses and the local file system, through java.nio.file.
package fleet.api

import fleet.common.ExecService
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes

data class FileAddress(val hostId: String, val path: String)

enum class OS { Unix, Windows }

data class ProtocolPath(val path: String) {
  fun child(vararg names: String): ProtocolPath = ProtocolPath(Path.of(path, *names).toString())

  companion object {
    fun ofOrNull(path: String, os: OS): ProtocolPath? = path.takeIf { it.isNotEmpty() && Path.of(it).isAbsolute }?.let(::ProtocolPath)
  }
}

class FileAttributes(val isRegularFile: Boolean, val isDirectory: Boolean, val isSpecial: Boolean)

sealed interface SymlinkTarget {
  class Target(val attributes: FileAttributes) : SymlinkTarget
  object Unresolved : SymlinkTarget
}

class FileInfo(val name: String, val attributes: FileAttributes, val symlinkTarget: SymlinkTarget?)

val FileInfo.isRegular: Boolean get() = attributes.isRegularFile

class FileSystemApi {
  fun listDirectory(path: ProtocolPath, followSymlinks: Boolean): Result<List<FileInfo>> = runCatching {
    val options = if (followSymlinks) emptyArray() else arrayOf(LinkOption.NOFOLLOW_LINKS)
    Files.list(Path.of(path.path)).use { entries ->
      entries.toList().map { entry ->
        val attributes = attributesOf(Files.readAttributes(entry, BasicFileAttributes::class.java, *options))
        val target = if (Files.isSymbolicLink(entry) && !followSymlinks) {
          runCatching { SymlinkTarget.Target(attributesOf(Files.readAttributes(entry, BasicFileAttributes::class.java))) }
            .getOrElse { SymlinkTarget.Unresolved }
        } else null
        FileInfo(entry.fileName.toString(), attributes, target)
      }
    }
  }

  private fun attributesOf(a: BasicFileAttributes) = FileAttributes(a.isRegularFile, a.isDirectory, a.isOther)
}

suspend fun ExecService.getEnvironment(): Map<String, String> = environment

fun getPathSeparator(os: OS): String = if (os == OS.Windows) ";" else ":"
