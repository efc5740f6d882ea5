package d3

import util.functional.j_2

/** Returns the shared empty map instance. */
@Suppress("UNCHECKED_CAST")
fun <K, V> g(): Map<K, V> = z_2.b as Map<K, V>

fun <K, V> Map<K, V>.h(key: K): V = d0_2.a(this, key)

/** Replaces an empty or single-entry map with a compact read-only one. */
fun <K, V> Map<K, V>.i(): Map<K, V> = when (size) {
    0 -> c0_2.g()
    1 -> e0_2.f(this)
    else -> this
}

/** Returns a new map with the pair added; an empty receiver yields a single-entry map. */
fun <K, V> Map<K, V>.j(pair: j_2<K, V>): Map<K, V> =
  if (isEmpty()) e0_2.e(pair) else LinkedHashMap<K, V>(this).apply { put(pair.c(), pair.d()) }

/**
 * Pairs are put in iteration order, so a later duplicate key overwrites an earlier one.
 */
fun <K, V> MutableMap<in K, in V>.k(pairs: Iterable<j_2<K, V>>) {
    for (pair in pairs) {
        put(pair.a(), pair.b())
    }
}

/** Builds a map from the pairs, sizing the destination when the count is known. */
fun <K, V> Iterable<j_2<K, V>>.l(): Map<K, V> {
    if (this is Collection) {
        return when (size) {
            0 -> c0_2.g()
            // A List is read by index; other collections need an iterator.
            1 -> e0_2.e(if (this is List) this[0] else iterator().next())
            else -> m(LinkedHashMap<K, V>(c0_2.d(size)))
        }
    }
    // An Iterable of unknown size is filled first, then compacted by i() if it holds 0 or 1
    // entries.
    return m(LinkedHashMap<K, V>()).i()
}

/**
 * Returns the destination it was given so calls can be chained.
 */
fun <K, V, M : MutableMap<in K, in V>> Iterable<j_2<K, V>>.m(destination: M): M {
    destination.k(this)
    return destination
}
