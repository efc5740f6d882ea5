package d3

import util.functional.Pair

/** Returns the shared empty map instance. */
fun <K, V> emptyMap(): Map<K, V> = kotlin.collections.emptyMap()

fun <K, V> Map<K, V>.requireValue(key: K): V = getValue(key)

/** Replaces an empty or single-entry map with a compact read-only one. */
fun <K, V> Map<K, V>.optimizeReadOnlyMap(): Map<K, V> = when (size) {
    0 -> emptyMap()
    1 -> entries.first().let { mapOf(it.key to it.value) }
    else -> this
}

/** Returns a new map with the pair added; an empty receiver yields a single-entry map. */
fun <K, V> Map<K, V>.plus(pair: Pair<K, V>): Map<K, V> =
  if (isEmpty()) mapOf(pair.first to pair.second) else LinkedHashMap<K, V>(this).apply { put(pair.first, pair.second) }

/**
 * Pairs are put in iteration order, so a later duplicate key overwrites an earlier one.
 */
fun <K, V> MutableMap<in K, in V>.putAll(pairs: Iterable<Pair<K, V>>) {
    for (pair in pairs) {
        put(pair.component1(), pair.component2())
    }
}

/** Builds a map from the pairs, sizing the destination when the count is known. */
fun <K, V> Iterable<Pair<K, V>>.toMap(): Map<K, V> {
    if (this is Collection) {
        return when (size) {
            0 -> emptyMap()
            // A List is read by index; other collections need an iterator.
            1 -> (if (this is List) this[0] else iterator().next()).let { mapOf(it.first to it.second) }
            else -> toMap(LinkedHashMap<K, V>((size / 0.75f + 1).toInt()))
        }
    }
    // An Iterable of unknown size is filled first, then compacted by optimizeReadOnlyMap() if it holds 0 or 1
    // entries.
    return toMap(LinkedHashMap<K, V>()).optimizeReadOnlyMap()
}

/**
 * Returns the destination it was given so calls can be chained.
 */
fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMap(destination: M): M {
    destination.putAll(this)
    return destination
}
