// Stand-in for Fleet's noria (the host is absent): the key of a highlighting style.
package noria.model.components.editor

data class TextAttributesKey(val name: String)
