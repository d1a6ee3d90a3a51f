// Stand-in for Fleet's noria (the host is absent): the extension forms of readNonReactive and set.
package noria

fun <T> Cell<T>.readNonReactive(): T = value

fun <T> StateCell<T>.set(value: T) = update { value }
