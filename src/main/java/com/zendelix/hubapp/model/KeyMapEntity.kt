package com.zendelix.hubapp.model

/**
 * The key maps sent to the key mapper app as JSON; the field names are the JSON names it reads.
 */
data class KeyMapEntity(
    val id: Long,
    val trigger: TriggerEntity,
    val actions: List<ActionEntity>,
    val constraints: List<ConstraintEntity>,
    val isEnabled: Boolean
)

data class TriggerEntity(
    val keys: List<KeyCodeTriggerKeyEntity>
)

data class KeyCodeTriggerKeyEntity(
    val keyCode: Int,
    val device: String,
    val deviceName: String?,
    val clickType: Int
)

data class ActionEntity(
    val type: Type,
    val data: String,
    val extras: List<Extra>,
    val flags: Int
) {
    enum class Type {
        SYSTEM_ACTION,
        SWIPE_COORDINATE,
        KEY_EVENT,
        TAP_COORDINATE
    }
}

data class ConstraintEntity(
    val id: String,
    val extras: List<Extra>
)

data class Extra(
    val id: String,
    val data: String
)
