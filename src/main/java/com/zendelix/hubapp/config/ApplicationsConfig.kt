package com.zendelix.hubapp.config

import com.google.gson.annotations.SerializedName
import com.zendelix.hubapp.model.Controller
import com.zendelix.hubapp.model.ControllerApplication

/**
 * Data structure that represents application settings. This can be serialized into/deserialized out of JSON.
 */
data class ApplicationsConfig(
    @SerializedName("ctrlApps")
    val ctrlApps: List<ControllerApplication>,
    @SerializedName("deviceApps")
    val deviceApps: List<ControllerApplication>,
    @SerializedName("selectedController")
    val selectedController: Controller? = null,
    @SerializedName("selectedDevice")
    val selectedDevice: Controller? = null,
    @SerializedName("buttonsEnabled")
    val buttonsEnabled: Boolean = false,
)
