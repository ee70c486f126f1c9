/*
 * Null-guard helpers that run a block only for non-null values.
 */
package jp.valnerio.utils

inline fun <T : Any> ensureNotNull(value: T?, f: (T) -> Unit) {
    value?.let(f)
}

fun <T1, T2, R> T1.letWith(other: T2?, action: (T1, T2) -> R): R? = other?.let { action(this, it) }
