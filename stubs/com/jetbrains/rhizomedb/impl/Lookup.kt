// Stand-in for Fleet (the host is absent): the entities of a kind whose property holds a value.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.Db
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
fun lookupImpl(db: Db, prop: KProperty1<*, *>, value: Any?, kind: KClass<*>): List<Any> =
  db.entities.filter { kind.java.isInstance(it) && (prop as KProperty1<Any, Any?>).get(it) == value }
