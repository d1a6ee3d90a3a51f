// Stand-in for Fleet (the host is absent): the id of a document's language.
package fleet.api.workspace.document

data class LanguageId(val id: String)
