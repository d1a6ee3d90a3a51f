/*
 * A function object that passes an editor and an offset to completeFromPATH and returns its flow
 * of completion items.
 */
package fleet.marine.frontend.completion

import fleet.common.document.EditorEntity
import fleet.protocol.code.completion.CompletionItem
import kotlinx.coroutines.flow.Flow

internal object PathCompleter : suspend (EditorEntity, Long) -> Flow<CompletionItem> {
  override suspend fun invoke(editor: EditorEntity, offset: Long): Flow<CompletionItem> = completeFromPATH(editor, offset)
}
