// Stand-in for Fleet (the host is absent): the name of a plug-in.
package fleet.bundles

data class PluginName(val name: String)
