/*
 * Keeps one in-memory applications configuration, seeded from a bundled JSON asset and saved as a
 * JSON file of the same name in the app's files directory. loadConfiguration must run first: until
 * it succeeds, the getters return empty lists, null or false, and the setters leave config null.
 * Each setter copies config with one field changed and then calls the list-taking
 * saveConfiguration. That method rebuilds the object from the passed lists plus the current
 * selections and button flag, writes it to disk, and only then replaces config. originalConfig
 * keeps the asset's values so callers can read the defaults through the orig flag.
 */
package com.zendelix.hubapp.config

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.zendelix.hubapp.MyApplication
import com.zendelix.hubapp.model.Controller
import com.zendelix.hubapp.model.ControllerApplication
import com.zendelix.hubapp.utils.KeyMapperUtils
import java.io.File

object ConfigurationManager {
    private const val CONFIG_FILENAME = "applications_config.json"
    /**
     * The current, possibly user-edited configuration; it is null until a load succeeds.
     */
    private var config: ApplicationsConfig? = null
    /**
     * Defaults parsed from the asset on every load, whether or not a saved file exists; it is read
     * only through the orig flag of the getters.
     */
    private var originalConfig: ApplicationsConfig? = null

    fun loadConfiguration(context: Context, applyMappings: Boolean) {
        try {
            // If the asset cannot be opened, the exception skips everything below and config keeps
            // its previous value.
            val json = context.assets.open(CONFIG_FILENAME).bufferedReader().use { it.readText() }
            originalConfig = Gson().fromJson(json, ApplicationsConfig::class.java)
            
            // Try to load user's saved configuration first
            val configFile = File(context.filesDir, CONFIG_FILENAME)
            // A saved file takes precedence over the asset defaults.
            if (configFile.exists()) {
                val savedJson = configFile.readText()
                config = Gson().fromJson(savedJson, ApplicationsConfig::class.java)
            } else {
                // If no saved config exists, use default and save it
                config = Gson().fromJson(json, ApplicationsConfig::class.java)
                // Writing the defaults out makes the next load take the saved-file branch.
                saveConfiguration(config?.ctrlApps ?: emptyList(), config?.deviceApps ?: emptyList())
            }
            
            if (applyMappings) {
                KeyMapperUtils.applyFullConfiguration(
                    config?.ctrlApps ?: emptyList(), 
                    config?.deviceApps ?: emptyList(),
                    context,
                    config?.buttonsEnabled ?: false
                )
            }
        } catch (e: Exception) {
            // Any I/O or parse failure is only logged, and the caller gets no signal.
            e.printStackTrace()
        }
    }

    /**
     * With orig = true this returns the bundled defaults instead of the current lists; both cases
     * give an empty list before loading.
     */
    fun getCtrlApplications(orig: Boolean = false): List<ControllerApplication> {
        return (if(orig) originalConfig else config)?.ctrlApps ?: emptyList()
    }

    fun getDeviceApplications(orig: Boolean = false): List<ControllerApplication> {
        return (if(orig) originalConfig else config)?.deviceApps ?: emptyList()
    }

    fun getSelectedController(): Controller? {
        return config?.selectedController
    }

    fun getSelectedDevice(): Controller? {
        return config?.selectedDevice
    }

    fun getButtonsEnabled(): Boolean {
        return config?.buttonsEnabled ?: false
    }

    /**
     * When config is null, copy is skipped and nothing is stored; otherwise the change is written
     * to disk at once.
     */
    fun setSelectedController(controller: Controller) {
        config = config?.copy(selectedController = controller)
        saveConfiguration(config?.ctrlApps ?: emptyList(), config?.deviceApps ?: emptyList())
    }

    fun setSelectedDevice(device: Controller) {
        config = config?.copy(selectedDevice = device)
        saveConfiguration(config?.ctrlApps ?: emptyList(), config?.deviceApps ?: emptyList())
    }

    fun setButtonsEnabled(context: Context, state: Boolean) {
        // Records the time of this call with an asynchronous apply before the flag changes.
        val prefs = context.getSharedPreferences("last_function_call", Context.MODE_PRIVATE)
        val currentTime = System.currentTimeMillis()
        prefs.edit(commit = false) {
            putLong("last_function_call_time", currentTime)
        }
        config = config?.copy(buttonsEnabled = state)
        // Persists the new flag and passes it to KeyMapperUtils along with both lists.
        saveConfiguration(context, true)
    }

    /**
     * Saves the current lists unchanged, then, if requested, passes the saved state to
     * KeyMapperUtils.
     */
    fun saveConfiguration(context: Context, applyMappings: Boolean) {
        saveConfiguration(config?.ctrlApps ?: emptyList(), config?.deviceApps ?: emptyList())
        if (applyMappings) {
            KeyMapperUtils.applyFullConfiguration(
                config?.ctrlApps ?: emptyList(), 
                config?.deviceApps ?: emptyList(),
                context,
                config?.buttonsEnabled ?: false
            )
        }
    }

    /**
     * Carries over the selections and button flag from config, so a change made through copy
     * survives the rewrite. For example, setSelectedDevice(d) puts d in config.selectedDevice, and
     * this call reads it back into updatedConfig.
     */
    fun saveConfiguration(
        ctrlApps: List<ControllerApplication>,
        deviceApps: List<ControllerApplication>
    ) {
        try {
            // Gets the files directory from the application instance, so callers need no Context.
            val context = MyApplication.instance
            val configFile = File(context.filesDir, CONFIG_FILENAME)
            
            val updatedConfig = ApplicationsConfig(
                ctrlApps = ctrlApps,
                deviceApps = deviceApps,
                selectedController = config?.selectedController,
                selectedDevice = config?.selectedDevice,
                buttonsEnabled = config?.buttonsEnabled ?: false
            )
            
            val json = Gson().newBuilder()
                .setPrettyPrinting()
                .create()
                .toJson(updatedConfig)
            
            configFile.writeText(json)
            // config is replaced only after the write succeeds; if writing throws, memory keeps
            // the old state.
            config = updatedConfig
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
