// Stand-in for Fleet (the host is absent): rhizomedb as an in-memory store. An entity is an interface with vars;
// each one is a java.lang.reflect.Proxy over a map, and every write counts as a change.
package com.jetbrains.rhizomedb

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

interface Entity

object Db {
  val entities = CopyOnWriteArrayList<Entity>()
  val version = MutableStateFlow(0L)

  fun changed() = version.update { it + 1 }
}

class DbContext(val impl: Db) {
  companion object {
    val threadBound: DbContext = DbContext(Db)
  }
}

open class ChangeScope {
  fun <E : Entity> new(kind: KClass<E>, init: E.() -> Unit): E = newEntity(kind.java, init)

  companion object : ChangeScope()
}

private class EntityHandler(val kind: Class<*>) : InvocationHandler {
  val values = java.util.Collections.synchronizedMap(HashMap<String, Any?>())

  override fun invoke(proxy: Any, method: java.lang.reflect.Method, args: Array<out Any?>?): Any? {
    val name = method.name
    return when {
      name == "equals" -> proxy === args!![0]
      name == "hashCode" -> System.identityHashCode(proxy)
      name == "toString" -> "${kind.simpleName}@${System.identityHashCode(proxy)}"
      name.startsWith("set") -> {
        values[name.removePrefix("set").replaceFirstChar(Char::lowercase)] = args!![0]
        Db.changed()
        null
      }
      else -> values[name.removePrefix("get").replaceFirstChar(Char::lowercase)] ?: when (method.returnType) {
        java.lang.Boolean.TYPE -> false
        else -> null
      }
    }
  }
}

fun <E : Entity> newEntity(kind: Class<E>, init: E.() -> Unit): E {
  val entity = kind.cast(Proxy.newProxyInstance(kind.classLoader, arrayOf(kind), EntityHandler(kind)))
  entity.init()
  Db.entities.add(entity)
  Db.changed()
  return entity
}

fun Entity.exists(): Boolean = Db.entities.contains(this)

inline fun <reified E : Entity, V> lookupOne(prop: KProperty1<E, V>, value: V): E? =
  com.jetbrains.rhizomedb.impl.lookupImpl(DbContext.threadBound.impl, prop, value, E::class).singleOrNull() as E?
