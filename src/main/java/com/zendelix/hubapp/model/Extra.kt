package com.zendelix.hubapp.model

/**
 * Returns the data of the first extra whose id equals [extraId],
 * or [Error.ExtraNotFound] if there is none.
 **/
fun List<Extra>.getData(extraId: String): Result<String> {
    // With duplicate ids the first match wins; an empty list yields ExtraNotFound.
    val extra = this.firstOrNull { it.id == extraId }
    return if (extra != null) {
        Success(extra.data)
    } else {
        Error.ExtraNotFound(extraId)
    }
}
