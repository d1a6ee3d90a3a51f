// Stand-in for Fleet's completion protocol (the host is absent).
package fleet.protocol.code.completion

import fleet.util.UID

sealed interface CompletionItem {
  data class Basic(
    val completionId: UID,
    val grouping: Set<String>,
    val insertedString: String,
    val filteringString: String,
    val type: String?,
    val typeText: String?,
    val description: String?,
    val showType: Boolean,
    val extraCompletions: Set<String>,
    val prefixMatchingRank: Int,
    val priority: Int,
    val skippedTokens: Int,
  ) : CompletionItem
}
