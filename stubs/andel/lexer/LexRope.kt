// Stand-in for Fleet's andel (the host is absent): lexemes as (length, lexeme) runs.
package andel.lexer

class LexChunk<T>(val length: Int, val lexeme: T)

class LexRope<T>(val runs: List<LexChunk<T>>) {
  fun insertTail(chunk: LexChunk<T>): LexRope<T> = LexRope(runs + chunk)

  object Ops {
    fun <T> trivial(length: Int, lexeme: T): LexRope<T> = LexRope(listOf(LexChunk(length, lexeme)))
  }
}
