/*
 * A named singleton that delegates every read and write to the LoadedPluginEntity::pluginName
 * property.
 */
package fleet.marine.frontend

import fleet.bundles.PluginName
import fleet.kernel.plugins.LoadedPluginEntity
import kotlin.reflect.KMutableProperty1

internal object LoadedPluginNameProperty : KMutableProperty1<LoadedPluginEntity, PluginName> by LoadedPluginEntity::pluginName
