// Stand-in for Fleet's syntax model (the host is absent): the type of a syntax node.
package fleet.com.intellij.psi.tree

class IElementType(val debugName: String) {
  override fun toString() = debugName
}
