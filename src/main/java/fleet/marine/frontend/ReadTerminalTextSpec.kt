/*
 * Returns the terminal text spec that terminalTextSpec computes in the given context.
 */
package fleet.marine.frontend

import fleet.compose.theme.text.TextSpec
import fleet.frontend.run.impl.terminal.view.terminalTextSpec
import noria.NoriaContext

internal object ReadTerminalTextSpec: (NoriaContext) -> TextSpec {
  override fun invoke(memo: NoriaContext): TextSpec {
    return memo.terminalTextSpec()
  }
}
