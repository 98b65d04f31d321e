package com.zendelix.hubapp.model

/**
 * An action that a button can be bound to, as the configuration names it; [actions] are sent to
 * the key mapper in this order.
 */
data class OutputAction(
    val name: String,
    val actions: List<Action>
) {
    /**
     * [type] is an [ActionEntity.Type] name; for KEY_EVENT, [data] is the key code.
     */
    data class Action(
        val type: String,
        val data: String,
        val extras: List<Extra>? = null,
        val flags: Int = 0
    )
}
