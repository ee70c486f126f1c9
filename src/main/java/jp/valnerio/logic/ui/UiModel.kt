/*
 * Holds the parsed UI settings as a Terms part and a RichPush part, either of which may be null.
 */
package jp.valnerio.logic.ui

data class UiModel(
    val terms: Terms?,
    val richPush: RichPush?
)
