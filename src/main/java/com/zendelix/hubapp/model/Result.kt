package com.zendelix.hubapp.model

/**
 * The model's own result: [Success] with its data, or an [Error].
 */
sealed class Result<out T>

data class Success<out T>(val data: T) : Result<T>()
