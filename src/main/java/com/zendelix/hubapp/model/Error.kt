/*
 * Failure variants of Result, usable as any Result<T> since they extend Result<Nothing>.
 */
package com.zendelix.hubapp.model

sealed class Error : Result<Nothing>() {
    data class Exception(val exception: java.lang.Exception) : Error()
    data class SystemFeatureNotSupported(val feature: String) : Error()
    data class ExtraNotFound(val extraId: String) : Error()
}
