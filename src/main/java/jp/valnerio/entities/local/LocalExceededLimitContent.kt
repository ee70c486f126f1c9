/*
 * Wraps a single mutable exceeded-limit content ID, defaulting to 0.
 */
package jp.valnerio.entities.local

data class LocalExceededLimitContent(
    var exceededLimitContentId: Long = 0L
)
