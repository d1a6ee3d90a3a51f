// Stand-in for Fleet (the host is absent): changes run their block at once; queries re-run after each change.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

open class SharedChangeScope : ChangeScope() {
  companion object : SharedChangeScope()
}

fun <T> ChangeScope.shared(f: SharedChangeScope.() -> T): T = SharedChangeScope.f()

suspend fun <T> change(f: ChangeScope.() -> T): T = ChangeScope.f()

fun <T> queryAsFlow(query: () -> T): Flow<T> = Db.version.map { query() }.distinctUntilChanged()

suspend fun <T : Any> waitForNotNull(query: () -> T?): T = queryAsFlow(query).filterNotNull().first()

fun PluginScope.saga(f: suspend CoroutineScope.() -> Unit) {
  coroutineScope.launch(block = f)
}
