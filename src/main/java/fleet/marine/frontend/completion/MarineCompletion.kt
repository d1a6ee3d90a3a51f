/*
 * Completion entry point for Marine editors. Each function in MARINE_COMPLETERS runs through
 * RunCompleter with the editor and the starting anchor, and their item flows are merged into one.
 */
package fleet.marine.frontend.completion

import fleet.common.document.EditorEntity
import fleet.common.document.LocalAnchor
import fleet.protocol.code.completion.CompletionItem
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import fleet.util.logging.loggerNameFromSource
import kotlin.reflect.KFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.merge

internal val logger: KLogger = KLoggers.logger(loggerNameFromSource(MarineCompletionLoggerSource))

/**
 * Each entry must be a suspend function of an EditorEntity and a Long offset, because RunCompleter
 * casts it to that.
 */
val MARINE_COMPLETERS: List<KFunction<Flow<CompletionItem>>> = listOf(::completeFromPATH)

suspend fun collectCompletionItems(editor: EditorEntity, initialOffsetAnchor: LocalAnchor): Flow<CompletionItem> =
  MARINE_COMPLETERS.map { RunCompleter(editor, initialOffsetAnchor)(it) }.merge()
