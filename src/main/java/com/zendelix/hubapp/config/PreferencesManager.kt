/*
 * Stores one boolean, whether the initial dialog has been shown, in a Jetpack DataStore file named
 * preferences. Reads return a Flow that emits false until the key is written, and writes go
 * through a suspending edit.
 */
package com.zendelix.hubapp.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The property delegate keeps a single DataStore instance for this file name per process, which
 * DataStore requires.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "preferences")

object PreferencesManager {
    private val INITIAL_DIALOG_SHOWN = booleanPreferencesKey("initial_dialog_shown")

    private fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore

    fun getInitialDialogShown(context: Context): Flow<Boolean> {
        // The Flow emits again whenever the store changes, and a missing key maps to false.
        return getDataStore(context).data.map { preferences ->
            preferences[INITIAL_DIALOG_SHOWN] ?: false
        }
    }

    suspend fun setInitialDialogShown(context: Context, shown: Boolean) {
        // The edit is written atomically, and collectors of getInitialDialogShown then receive the
        // new value.
        getDataStore(context).edit { preferences ->
            preferences[INITIAL_DIALOG_SHOWN] = shown
        }
    }
}
