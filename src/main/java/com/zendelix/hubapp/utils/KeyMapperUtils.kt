/*
 * Turns controller and device button mappings into key-map records, serializes them with Gson and
 * hands them to an external key-mapping app through an Intent, then persists the edited side.
 * applyConfiguration picks which list comes from the caller and which from ConfigurationManager,
 * applyFullConfiguration builds and sends the JSON, and saveMappings stores the result.
 * createKeyMapsJson expands each selected trigger and action into one KeyMapEntity, using
 * buttonToKey for key codes, convertActionType for action types and getInstalledPackagesOnly for
 * the constraints of the default application. Errors are caught at each public step and reported
 * with a short Toast.
 */
package com.zendelix.hubapp.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.widget.Toast
import com.google.gson.Gson
import com.zendelix.hubapp.R
import com.zendelix.hubapp.config.ConfigurationManager
import com.zendelix.hubapp.model.ActionEntity
import com.zendelix.hubapp.model.ConstraintEntity
import com.zendelix.hubapp.model.ControllerApplication
import com.zendelix.hubapp.model.Extra
import com.zendelix.hubapp.model.KeyCodeTriggerKeyEntity
import com.zendelix.hubapp.model.KeyMapEntity
import com.zendelix.hubapp.model.PressType
import com.zendelix.hubapp.model.TargetDevice
import com.zendelix.hubapp.model.TriggerEntity

/**
 * Holds no state: every call reads the configuration and the attached input devices afresh and
 * keeps nothing between calls.
 */
object KeyMapperUtils {
    /**
     * isDeviceSetup tells which of the two stored lists is replaced by applications; the other
     * list is read back unchanged from ConfigurationManager. Sending happens before saving, and
     * because applyFullConfiguration catches its own failures, the mappings are saved even when
     * the Intent could not be sent.
     */
    fun applyConfiguration(
        isDeviceSetup: Boolean,
        applications: List<ControllerApplication>,
        context: Context,
        enabled: Boolean
    ) {
        try {
            // The edited side comes from the given applications, the other side from the stored configuration
            val ctrlApps = if (isDeviceSetup) {
                ConfigurationManager.getCtrlApplications()
            } else {
                applications
            }

            val deviceApps = if (isDeviceSetup) {
                applications
            } else {
                ConfigurationManager.getDeviceApplications()
            }


            applyFullConfiguration(ctrlApps, deviceApps, context, enabled)
            saveMappings(isDeviceSetup, applications, context)
        } catch (e: Exception) {
            Log.e("KeyMapper", "Error applying configuration", e)
            Toast.makeText(context, "Error applying configuration", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Takes both lists so the sent JSON always holds the full set of mappings, with this device's
     * entries first and the gear's entries second.
     */
    fun applyFullConfiguration(
        ctrlApps: List<ControllerApplication>,
        deviceApps: List<ControllerApplication>,
        context: Context,
        enabled: Boolean
    ) {
        try {
            val keyMapsJson = createBothKeyMapsJson(deviceApps, ctrlApps, context, enabled)
            Log.d("KeyMapper", "Generated JSON: $keyMapsJson")
            val intent = Intent().apply {
                action = "com.zendelix.tools.keymapper.RECEIVE_KEY_MAPS"
                putExtra("EXTRA_KEY_MAPS", keyMapsJson)
            }

            // The extras are read back off the intent only for debug logging and do not change
            // what is sent.
            val bundle = intent.extras
            Log.d("KeyMapper", "Intent extras: ${bundle?.keySet()}")

            val value = intent.getStringExtra("EXTRA_KEY_MAPS")
            Log.d("KeyMapper", "EXTRA_KEY_MAPS value: $value")


            // startActivity is reached only if some activity handles the action; otherwise the
            // user sees a Toast and nothing is sent.
            if (intent.resolveActivity(context.packageManager) != null) {

                context.startActivity(intent)

            } else {
                Toast.makeText(context, "Zendelix KeyMapper is not installed", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("KeyMapper", "Error applying configuration", e)
            Toast.makeText(context, "Error applying configuration", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Writes both lists in ConfigurationManager's controller-then-device order, replacing only the
     * side being edited. A failure here is shown as a Toast but not logged, and it does not undo
     * the Intent already sent.
     */
    private fun saveMappings(
        isDeviceSetup: Boolean,
        applications: List<ControllerApplication>,
        context: Context
    ) {

        try {
            if (isDeviceSetup) {
                ConfigurationManager.saveConfiguration(
                    ConfigurationManager.getCtrlApplications(),
                    applications
                )
            } else {
                ConfigurationManager.saveConfiguration(
                    applications,
                    ConfigurationManager.getDeviceApplications()
                )
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Error saving configuration", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds one flat list, so the JSON is a single array; for example, 3 mappings for this device
     * and 2 for the gear give a 5-element array with the 3 device entries first.
     */
    private fun createBothKeyMapsJson(
        deviceApps: List<ControllerApplication>,
        ctrlApps: List<ControllerApplication>,
        context: Context,
        enabled: Boolean
    ): String {
        val thisDeviceMaps = createKeyMapsJson(deviceApps, TargetDevice.THIS_DEVICE, context, enabled)
        val gearMaps = createKeyMapsJson(ctrlApps, TargetDevice.ZENDELIX_GEAR, context, enabled)
        return Gson().toJson(thisDeviceMaps + gearMaps)
    }

    /**
     * Matching is exact and case-sensitive, so a lower-case type string also ends up as KEY_EVENT.
     */
    private fun convertActionType(type: String): ActionEntity.Type {
        return when (type) {
            "SYSTEM_ACTION" -> ActionEntity.Type.SYSTEM_ACTION
            "SWIPE_COORDINATE" -> ActionEntity.Type.SWIPE_COORDINATE
            "KEY_EVENT" -> ActionEntity.Type.KEY_EVENT
            "TAP_COORDINATE" -> ActionEntity.Type.TAP_COORDINATE
            else -> ActionEntity.Type.KEY_EVENT // fallback to safe default
        }
    }

    /**
     * Checks a fixed list of package names and keeps, in list order, only those the package
     * manager reports as installed; the result feeds the default application's not-foreground
     * constraints.
     */
    fun getInstalledPackagesOnly(context: Context): List<String> {
        return listOf("com.zendelix.hubapp",
            "com.thorkracing.dmd2launcher",
            "com.calimoto.calimoto",
            "com.trailbehind.android.gaiagps.pro",
            "com.bodunov.galileo",
            "com.kurviger.app",
            "menion.android.locus",
            "com.google.android.apps.maps",
            "com.cloudmax.myrouteapp",
            "net.osmand",
            "com.eroadbook",
            "com.rallynavigator.rallyroadbookreader",
            "com.terrapirata.rds",
            "com.spotify.music",
            "com.waze")
            .filter {
                try {
                    // getPackageInfo throws NameNotFoundException for a missing package, which the
                    // filter turns into false; other exceptions are not caught here.
                    context.packageManager.getPackageInfo(it, 0)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            }
    }


    private fun createKeyMapsJson(
        applications: List<ControllerApplication>,
        targetDevice: TargetDevice,
        context: Context,
        enabled: Boolean
    ): List<KeyMapEntity> {
        // Read fresh on every call, so the gear descriptor reflects whichever input devices are
        // attached at the moment of applying.
        val externalDevices = InputDevice.getDeviceIds().asList()
            .mapNotNull { InputDevice.getDevice(it) }

        val bluetoothDeviceNames = context.resources.getStringArray(R.array.bluetooth_device_names)

        // Takes the first attached device whose name appears in the bluetooth_device_names
        // resource, or null when none matches.
        val targetExternalDevice = externalDevices.find { it.name in bluetoothDeviceNames }


        // Each trigger and action entry of every app with selected actions becomes exactly one
        // KeyMapEntity. For example, a LONG trigger with buttons 1 and 2 for the gear yields one
        // trigger holding two keys, VOLUME_UP and VOLUME_DOWN, each with clickType 1 and the
        // gear's descriptor.
        return applications
            .filter { app -> app.selectedActions.isNotEmpty() }
            .flatMap { app: ControllerApplication ->
                app.selectedActions.map { (trigger, action) ->
                    val triggerEntity = TriggerEntity(
                        trigger.pressedButtons.map { buttonNum ->
                            val keyCode = buttonToKey(buttonNum)
                            val deviceDescriptor: String
                            val deviceName: String?
                            when (targetDevice) {
                                TargetDevice.THIS_DEVICE -> {
                                    deviceDescriptor = "com.zendelix.tools.keymapper.THIS_DEVICE"
                                    deviceName = null
                                }

                                TargetDevice.ANY_DEVICE -> {
                                    deviceDescriptor = "com.zendelix.tools.keymapper.ANY_DEVICE"
                                    deviceName = null
                                }

                                // When no matching input device is attached, both descriptor and
                                // name fall back to the same literal, so the gear's mappings are
                                // still produced.
                                TargetDevice.ZENDELIX_GEAR -> {
                                    // Use the specific descriptor for ZENDELIX GEAR keyboard
                                    deviceDescriptor = targetExternalDevice?.descriptor
                                        ?: "ZENDELIX GEAR Keyboard"
                                    deviceName = targetExternalDevice?.name ?: "ZENDELIX GEAR Keyboard"
                                }
                            }
                            // The numbers do not follow the enum's declaration order: SINGLE is 0,
                            // LONG is 1 and DOUBLE is 2.
                            val pressTypeInt = when (trigger.pressType) {
                                PressType.SINGLE -> 0
                                PressType.DOUBLE -> 2
                                PressType.LONG -> 1
                            }
                            KeyCodeTriggerKeyEntity(
                                keyCode = keyCode,
                                device = deviceDescriptor,
                                deviceName = deviceName,
                                clickType = pressTypeInt
                            )
                        }
                    )

                    // Because blank actions are dropped, an entry whose actions are all blank
                    // still produces a KeyMapEntity, but with an empty action list; missing extras
                    // become an empty list.
                    val actionEntities = action.actions
                        .filter { it.data.isNotBlank() }  // Filter out empty actions
                        .map { act ->
                            ActionEntity(
                                type = convertActionType(act.type),
                                data = act.data,
                                extras = (act.extras ?: emptyList()).map { extra ->
                                    Extra(extra.id, extra.data)
                                },
                                flags = act.flags
                            )
                        }

                    // A named app gets one constraint requiring it in the foreground. The app
                    // named "default" instead gets one not-foreground constraint per installed
                    // package from getInstalledPackagesOnly, so 4 installed packages give 4
                    // constraints; this list is rebuilt for each of the default app's entries.
                    val constraints =
                        if (app.packageName != "default")
                            listOf(
                                ConstraintEntity(
                                    id = "constraint_app_foreground",
                                    extras = listOf(
                                        Extra(
                                            id = "extra_package_name",
                                            data = app.packageName
                                        )
                                    )
                                )
                            )
                        else
                            getInstalledPackagesOnly(context)
                                .map { packageName ->
                                    ConstraintEntity(
                                        id = "constraint_app_not_foreground",
                                        extras = listOf(
                                            Extra(
                                                id = "extra_package_name",
                                                data = packageName
                                            )
                                        )
                                    )
                                }


                    // Every entity carries id 0 and the same enabled flag passed down from the
                    // caller.
                    KeyMapEntity(
                        id = 0,
                        trigger = triggerEntity,
                        actions = actionEntities,
                        constraints = constraints,
                        isEnabled = enabled
                    )
                }
            }
    }


    /**
     * Button numbers 1 to 9 map to fixed key codes; any other number becomes KEYCODE_UNKNOWN and
     * is still kept as a trigger key rather than dropped.
     */
    private fun buttonToKey(buttonNum: Int): Int {
        return when (buttonNum) {
            1 -> KeyEvent.KEYCODE_VOLUME_UP
            2 -> KeyEvent.KEYCODE_VOLUME_DOWN
            3 -> KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
            4 -> KeyEvent.KEYCODE_MEDIA_NEXT
            5 -> KeyEvent.KEYCODE_MEDIA_PREVIOUS
            6 -> KeyEvent.KEYCODE_MEDIA_REWIND
            7 -> KeyEvent.KEYCODE_F1
            8 -> KeyEvent.KEYCODE_F2
            9 -> KeyEvent.KEYCODE_BACK
            else -> KeyEvent.KEYCODE_UNKNOWN
        }
    }

}
