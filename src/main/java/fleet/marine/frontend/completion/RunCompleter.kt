/*
 * Runs one completer at the anchor's offset and keeps its failures out of the merged completion
 * flow. If the completer throws while building its flow, the error is logged and the result is an
 * empty flow. If the flow throws while it is collected, the error is logged and that flow ends.
 */
package fleet.marine.frontend.completion

import fleet.common.document.EditorEntity
import fleet.common.document.LocalAnchor
import fleet.protocol.code.completion.CompletionItem
import fleet.util.async.catching
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlin.reflect.KFunction

internal class RunCompleter(private val editor: EditorEntity,
                                                                   private val initialOffsetAnchor: LocalAnchor)
  : suspend (KFunction<Flow<CompletionItem>>) -> Flow<CompletionItem> {
  override suspend fun invoke(complete: KFunction<Flow<CompletionItem>>): Flow<CompletionItem> {
    val result: Result<Flow<CompletionItem>> = catching {
      // every completer is a suspend function of the editor and the initial caret offset
      @Suppress("UNCHECKED_CAST")
      (complete as suspend (EditorEntity, Long) -> Flow<CompletionItem>).invoke(editor, initialOffsetAnchor.offset)
    }
    result.exceptionOrNull()?.let { e ->
      logger.error(e) { "Error during Marine '${complete.name}' completer initialization" }
    }
    // catch covers only upstream errors, so a failing completer stops its own items without
    // failing the other completers in the merge.
    return (if (result.isFailure) emptyFlow() else result.getOrThrow()).catch {
      logger.error(it) { "Error during Marine '${complete.name}' completer collection" }
    }
  }
}
