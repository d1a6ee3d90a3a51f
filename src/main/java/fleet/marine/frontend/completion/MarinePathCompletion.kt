/*
 * Offers shell-command completions from the executables found in the host's PATH directories, but
 * only when the caret is inside a generic command directive of a shell script. completeFromPATH
 * resolves the document's host, finds the token at or just before the offset and checks its
 * ancestors. It then reads PATH from the host environment and returns a lazy flow that lists each
 * directory in turn. PathCompletionItem builds each item and ranks it by the typed prefix and by
 * membership in POPULAR_COMMANDS.
 */
package fleet.marine.frontend.completion

import fleet.api.ProtocolPath
import fleet.api.SymlinkTarget
import fleet.api.getEnvironment
import fleet.api.getPathSeparator
import fleet.api.isRegular
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.sh.lexer.ShTokenTypes
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.EditorEntity
import fleet.common.document.getLocationFileAddress
import fleet.common.topology.Host
import fleet.frontend.lang.astAtOffset
import fleet.protocol.code.completion.CompletionItem
import fleet.util.UID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

/**
 * Membership only changes an item's priority in PathCompletionItem and never decides which names
 * are emitted.
 */
private val POPULAR_COMMANDS = setOf(
    "alias", "ant", "apt", "apt-cache", "apt-get", "assoc", "attrib", "az", "brew",
    "cargo", "cat", "cd", "chkdsk", "chmod", "chown", "cipher", "clear", "cls",
    "code", "command", "compact", "copy", "cp", "curl", "cypress",
    "del", "df", "dig", "dir", "docker", "docker-compose", "du",
    "echo", "eslint", "exit", "expand", "export",
    "find", "format", "free",
    "g++", "gcc", "gdb", "git", "gradle", "grep", "grunt", "gulp",
    "helm", "help", "hg", "history", "hostname", "htop",
    "ifconfig", "ip", "ipconfig",
    "java", "javac", "jest",
    "karma", "kill", "kubectl",
    "less", "ls",
    "make", "md", "mkdir", "mocha", "mode", "more", "move", "msbuild", "mv", "mvn",
    "nano", "net", "netsh", "netstat", "ng", "node", "nodejs", "npm", "npx",
    "nslookup", "nvm", "pathping", "pause", "ping", "playwright", "pnpm", "powershell",
    "prettier", "prompt", "ps", "pwd", "pwsh", "python", "python3",
    "rd", "reg", "rm", "rmdir", "route", "rsync", "ruby", "rustup", "rvm",
    "sc", "scp", "screen", "service", "set", "shutdown", "sort", "source", "ssh",
    "ssh-keygen", "start", "subst", "sudo", "svn", "systemctl", "systeminfo",
    "tar", "taskkill", "tasklist", "taskmgr", "telnet", "title", "top", "touch",
    "traceroute", "tracert", "tree", "type",
    "unzip", "vagrant", "valgrind", "ver", "vi", "vim", "vitest",
    "webpack", "wget", "whence", "where", "which", "whois",
    "xcopy", "yarn", "yum", "zip",
)

public suspend fun completeFromPATH(
    editor: EditorEntity,
    initialOffset: Long,
): Flow<CompletionItem> {
    val address = editor.document.getLocationFileAddress()
    // A missing file location or host throws IllegalStateException, unlike the later early exits,
    // which return an empty flow.
    checkNotNull(address) {
        "document location is null"
    }
    val host = Host.lookup(address.hostId)
    checkNotNull(host) {
        "No Host for $address"
    }

    val astAtOffset = editor.document.astAtOffset(initialOffset) ?: return emptyFlow()
    val actualAst = astAtOffset.getActualAst()
    val tokenElement = run {
        val root = actualAst.root()
        // Falls back to offset - 1 so a caret just past the last typed character, where no leaf
        // may start, still finds that token.
        root.leafByOffset(initialOffset) ?: root.leafByOffset(initialOffset - 1)
    } ?: return emptyFlow()

    // On whitespace the previous sibling is used, so the word before the caret becomes the prefix.
    val actualElement = if (tokenElement.type == TokenType.WHITE_SPACE) {
        tokenElement.prevSibling() ?: return emptyFlow()
    }
    else tokenElement

    // Only complete inside a command directive
    if (actualElement.ancestors().none { it.type == ShTokenTypes.GENERIC_COMMAND_DIRECTIVE }) {
        return emptyFlow()
    }

    // The environment is read eagerly, before the flow is built, so a missing PATH yields an empty
    // flow without collecting anything.
    val environment = host.exec.getEnvironment()
    val path = environment["PATH"] ?: return emptyFlow()

    return flow {
        val prefix = actualElement.text
        // PATH entries that cannot be parsed as paths for the host OS are dropped.
        val paths = path.split(getPathSeparator(host.os)).mapNotNull { ProtocolPath.ofOrNull(it, host.os) }
        val emittedNames = mutableSetOf<String>()
        for (dirPath in paths) {
            // Directories that fail to list are skipped. Because followSymlinks is false, link
            // details arrive in symlinkTarget.
            val listResult = host.fs.fs.listDirectory(dirPath, followSymlinks = false).getOrNull() ?: continue
            val sortedFiles = listResult
                .filter { fileInfo ->
                    val symlinkTarget = fileInfo.symlinkTarget
                    // Keeps regular files and symlinks whose resolved target is neither a
                    // directory nor special. Directories and unresolved links are dropped.
                    !(!fileInfo.isRegular && 
                        (symlinkTarget !is SymlinkTarget.Target || 
                         symlinkTarget.attributes.isDirectory || 
                         symlinkTarget.attributes.isSpecial))
                }
                .sortedBy { fileInfo -> fileInfo.name }
            for (fileInfo in sortedFiles) {
                // A name from an earlier PATH directory hides the same name in later ones.
                if (fileInfo.name in emittedNames) {
                    continue
                }
                emittedNames += fileInfo.name
                emit(PathCompletionItem(fileInfo.name, prefix))
            }
        }
    }
}

/**
 * With prefix "gi", "git" gets priority 0, "gitk" gets 1, "ls" gets 2 and "foo" gets 3.
 * prefixMatchingRank is the prefix length.
 */
private fun PathCompletionItem(name: String, prefix: CharSequence): CompletionItem = CompletionItem.Basic(
    completionId = UID.random(),
    grouping = setOf(name),
    insertedString = name,
    filteringString = name,
    type = null,
    typeText = null,
    description = null,
    showType = true,
    extraCompletions = emptySet(),
    prefixMatchingRank = prefix.length,
    priority = when {
        name.startsWith(prefix) -> if (name in POPULAR_COMMANDS) 0 else 1
        name in POPULAR_COMMANDS -> 2
        else -> 3
    },
    skippedTokens = 0,
)
