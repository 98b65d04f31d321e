/*
 * Lets a user assign actions to the buttons of a chosen controller or device model, per
 * application mapping and per press type. The selection lives in Compose state objects, and
 * several of them are handed to a key callback registered with MainActivity, so the callback works
 * on the same state that the controller image and the press-type rows read. Picking a model, then
 * a mapping, then a press type, then an action writes a SelectedAction into the chosen
 * ControllerApplication and saves the whole list through saveMappings. The Restore and Save
 * buttons instead pass the list to KeyMapperUtils.applyConfiguration. inDeviceSetup decides which
 * application list, which model choices and which stored selection are read and written
 * throughout.
 */
package com.zendelix.hubapp.ui.screens

import android.content.Context
import android.view.KeyEvent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import com.zendelix.hubapp.MainActivity
import com.zendelix.hubapp.R
import com.zendelix.hubapp.config.ConfigurationManager
import com.zendelix.hubapp.config.PreferencesManager
import com.zendelix.hubapp.model.Controller
import com.zendelix.hubapp.model.ControllerApplication
import com.zendelix.hubapp.model.InputTrigger
import com.zendelix.hubapp.model.PressType
import com.zendelix.hubapp.model.SelectedAction
import com.zendelix.hubapp.ui.components.ActionList
import com.zendelix.hubapp.ui.components.DropdownButton
import com.zendelix.hubapp.ui.components.DropdownItem
import com.zendelix.hubapp.ui.components.ModalDialogCardContent
import com.zendelix.hubapp.ui.components.PageHeader
import com.zendelix.hubapp.ui.state.AppState
import com.zendelix.hubapp.ui.theme.bgVerticalGradient
import com.zendelix.hubapp.utils.KeyMapperUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// Constants
private val CONTROLLER_BUTTONS = mapOf(
    Controller.LEGEND to listOf(1,2,3,4,5,6),
    Controller.SLIM to listOf(1,2,3,4,5),
    Controller.SLIM_CONNECT to listOf(1,2,3,4,5),
    Controller.STANDARD to listOf(1,2,3,4,5)
)

/**
 * Each inner set is an unordered group of button numbers, so setOf(1, 2) and setOf(2, 1) are the
 * same entry and a duplicate pair would collapse into one.
 */
internal val LEGEND_COMBINATIONS = setOf(
    setOf(1, 2),
)
/**
 * The three pairs here are the same pairs for which ControllerImage has combined pictures on both
 * slim models.
 */
internal val SLIM_COMBINATIONS = setOf(
    setOf(1, 2),
    setOf(1, 3),
    setOf(2, 3)
)
/**
 * Holds a single pair; ControllerImage has no combined picture for this model, so a selection of
 * {1, 2} there shows the button 1 image.
 */
internal val STANDARD_COMBINATIONS = setOf(
    setOf(1, 2),
)
/**
 * Cycle the controller button
 *
 * @param currentController the current controller
 * @param currentButton the current button
 *
 * @return the next button
 */
private fun cycleControllerButton(currentController: Controller?, currentButton: Int?): Int? {
    // A null controller gives null rather than a button, so callers must handle null in both
    // directions.
    if (currentController == null) return null

    // Only the four models in CONTROLLER_BUTTONS have a list; any of the three device-setup models
    // returns null here.
    val buttons = CONTROLLER_BUTTONS[currentController] ?: return null
    if (buttons.isEmpty()) return null

    // Example with the six-button list: null gives 1, 3 gives buttons[indexOf(3) + 1] = buttons[3]
    // = 4, and 6 wraps to 1. A number below the last that is not in the list, such as 0, has
    // indexOf -1, so it lands on index 0, the first button.
    return when {
        currentButton == null -> buttons.first()
        // Uses >= so any number at or past the last entry wraps to the first instead of indexing
        // past the end of the list.
        currentButton >= buttons.last() -> buttons.first()
        else -> buttons[buttons.indexOf(currentButton) + 1]
    }
}

/**
 * Check if a key is valid for the current controller and in device setup
 *
 * @param deviceName the device name
 * @param keyCode the key code
 * @param currentController the current controller
 * @param bluetoothDeviceNames the bluetooth device names
 * @param inDeviceSetup whether in device setup
 *
 * @return true if the key is valid
 */
internal fun isValidKey(
    deviceName: String,
    keyCode: Int,
    currentController: Controller?,
    bluetoothDeviceNames: Array<String>,
    inDeviceSetup: Boolean
): Boolean {
    // Branches are checked top to bottom, and the first true condition decides. The Bluetooth-name
    // checks therefore run before any key test: in device setup a name listed in
    // bluetoothDeviceNames is refused, and outside it only listed names pass. Any model not
    // matched by the three named branches, which includes all four non-device models, falls
    // through to the shared media-key condition.
    return when {
        // Without a selected model, no key is accepted, whatever its code or source.
        currentController == null -> false

        // For device setup, reject bluetooth devices
        inDeviceSetup && deviceName in bluetoothDeviceNames -> false

        // For non-device setup, only accept bluetooth devices
        !inDeviceSetup && deviceName !in bluetoothDeviceNames -> false

        // Generic/HugeRock controllers
        currentController == Controller.GENERIC_DEVICE -> {
            // The generic model accepts only the two volume keys, so play/pause or media-next from
            // it returns false.
            keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        }
        currentController == Controller.HUGEROCK_X70 -> {
            // Adds the back key to the two volume keys.
            keyCode == KeyEvent.KEYCODE_BACK ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        }
        // This model takes the widest set of the three: back, both volume keys, F1 and F2.
        currentController == Controller.HUGEROCK_X72 -> {
            keyCode == KeyEvent.KEYCODE_BACK ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                    keyCode == KeyEvent.KEYCODE_F1 ||
                    keyCode == KeyEvent.KEYCODE_F2
        }
        // Regular controllers
        keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ||
                keyCode == KeyEvent.KEYCODE_MEDIA_REWIND -> true

        else -> false
    }
}

/**
 * Composable for the controller setup screen
 *
 * @param navController the navigation controller
 * @param inDeviceSetup whether in device setup
 */
@Composable
fun ControllerSetupScreen(navController: NavController, inDeviceSetup: Boolean = false) {
    // LocalContext supplies the Context used for resources, preferences, toasts and the cast to
    // MainActivity below.
    val context = LocalContext.current
    // The scope is tied to this composition; the dialog uses it to write the preference without
    // blocking the click handler.
    val coroutineScope = rememberCoroutineScope()
    // remember has no key, so the list is read once when the screen enters composition; a later
    // change to inDeviceSetup does not reload it.
    val controllerApps = remember {
        mutableStateOf(
            if (!inDeviceSetup) ConfigurationManager.getCtrlApplications()
            else ConfigurationManager.getDeviceApplications()
        )
    }
    // Null until a mapping is picked; most edit controls and the overlay's action list depend on
    // it.
    val selectedApp = remember { mutableStateOf<ControllerApplication?>(null) }
    // Read once when the screen enters composition; afterwards the model dropdown updates both
    // this state and ConfigurationManager together.
    val currentController = remember {
        mutableStateOf(
            if (inDeviceSetup) {
                ConfigurationManager.getSelectedDevice()
            }
            else {
                ConfigurationManager.getSelectedController()
            }
        )
    }
    // Button numbers currently selected. The key callback receives this state object, and
    // ControllerImage and the press-type rows redraw from it.
    val selectedButtons = remember { mutableStateOf<Set<Int>>(emptySet()) }
    // Set from the title of a PressTypeButton; together with a non-empty selection it opens the
    // action overlay.
    val selectedPressType = remember { mutableStateOf<PressType?>(null) }
    // Starts as true so the first-visit dialog does not flash before the stored flag is loaded;
    // the LaunchedEffect below then replaces it with the stored value.
    val hasShownInitialDialog = remember { mutableStateOf(true) }
    // Wrapped in state so the callback can take it alongside the other state objects, although
    // this screen never changes it.
    val currentInDeviceSetup = remember { mutableStateOf(inDeviceSetup) }

    // Re-read on every recomposition; the callback keeps the array it was given when the
    // DisposableEffect first ran.
    val bluetoothDeviceNames = context.resources.getStringArray(R.array.bluetooth_device_names)

    // Load dialog state from preferences
    LaunchedEffect(Unit) {
        // first() takes only the current stored value and then stops collecting, so a later change
        // to the preference does not reach this state.
        hasShownInitialDialog.value = PreferencesManager.getInitialDialogShown(context).first()
    }

    // Track key event timing
    val lastKeyEventTime = remember { mutableLongStateOf(0L) }
    // This state and lastKeyEventTime are only created and passed on here; the screen itself never
    // reads them.
    val lastKeyNumber = remember { mutableStateOf<Int?>(null) }

    // Register the key event callback with the activity while this screen is shown
    DisposableEffect(Unit) {
        // If the context is not a MainActivity, nothing is registered, and no key event reaches
        // this screen.
        val activity = context as? MainActivity
        // The callback receives the MutableState objects themselves rather than their current
        // values, so later changes, such as a new model picked in the dropdown, are seen without
        // registering it again.
        val callback = ControllerSetupCallback(
            bluetoothDeviceNames,
            currentController,
            currentInDeviceSetup,
            selectedButtons,
            lastKeyEventTime,
            lastKeyNumber
        )

        // Keyed on Unit, so registration happens once per entry into composition, not on every
        // recomposition.
        activity?.setKeyEventCallback(callback)

        // Clearing the callback on leaving stops the activity from writing into state that belongs
        // to a screen no longer shown.
        onDispose {
            activity?.setKeyEventCallback(null)
        }
    }

    // Replaces the list entry whose name matches with the selected object and assigns a new list,
    // so readers of controllerApps recompose and saveMappings and applyConfiguration work on the
    // same objects that the edits change.
    LaunchedEffect(selectedApp.value) {
        selectedApp.value?.let { updatedApp ->
            val oldList = controllerApps.value
            controllerApps.value = oldList.map { app ->
                if (app.name == updatedApp.name) updatedApp else app
            }
        }
    }

    // Writes the selected app's action names to standard output each time a different app is
    // picked; a null selection prints nothing.
    LaunchedEffect(selectedApp.value) {
        selectedApp.value?.let { app ->
            println("Available actions for ${app.name}:")
            app.availableActions.forEach { action ->
                println("- ${action.name}")
            }
        }
    }
    // Children of this Box are stacked, so the info row, the action overlay and the dialog
    // declared after the main Column draw on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgVerticalGradient),
        contentAlignment = Alignment.TopStart
    ) {
        // Holds the header and the three-part row; it fills the screen, so later overlays cover it
        // fully.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The switch drives AppState.areButtonsEnabled, which gates every editing control
            // below, from the dropdowns to Save.
            PageHeader(
                title = "",
                controller = navController,
                showSwitch = true,
                switchChecked = AppState.areButtonsEnabled,
                onSwitchChange = {
                    AppState.setButtonsEnabled(context, it)
                }
            )

            // Three areas side by side: the two dropdowns and the image share the width by weight
            // 1 each, and the right column keeps a fixed 200 dp.
            Row(
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp)
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Left column for controller model selection
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // First dropdown: Model selection
                    val modelItems = modelItems(inDeviceSetup)

                    // Both labels change with the mode, so the same dropdown serves both the
                    // device list and the controller list.
                    val modelLabel = if(inDeviceSetup) "Chose Device Model" else "Choose Controller Model"
                    // The dropdown shows this label once a model is selected.
                    val enabledLabel = if(inDeviceSetup) "Device Model" else "Remote Controller Model"
                    // The selected item is found by comparing each item's text with the enum name;
                    // this works only because modelItems builds each item's text from
                    // Controller.name.
                    DropdownButton(
                        defaultTitle = modelLabel,
                        item = modelItems.find { item ->
                            item.text == currentController.value?.name
                        },
                        selectedTitle = enabledLabel,
                        dropdownItems = modelItems,
                        modifier = Modifier
                            .width(250.dp)
                            .padding(vertical = 8.dp)
                            .align(Alignment.Start),
                        onControllerSelected = { selectedCtrl ->
                            if(inDeviceSetup) {
                                // The choice is stored in a separate slot for each mode, so
                                // picking a device does not change the stored controller and the
                                // reverse.
                                ConfigurationManager.setSelectedDevice(selectedCtrl)
                            }
                            else {
                                // After storing, the selection is cleared because button numbers
                                // mean different buttons on another model, and a leftover {1, 2}
                                // could point at a pair the new model lacks.
                                ConfigurationManager.setSelectedController(selectedCtrl)
                            }

                            currentController.value = selectedCtrl
                            selectedButtons.value = emptySet()
                        },
                        enabled = AppState.areButtonsEnabled
                    )

                    // Scrollable mapping dropdown
                    val mappingScrollState = rememberScrollState()
                    // Second dropdown: Mapping selection
                    DropdownButton(
                        defaultTitle = "Choose Mapping",
                        selectedTitle = "Mapping",
                        item = null,
                        dropdownItems = controllerApps.value.map { DropdownItem.ApplicationItem(it.name, it) },
                        modifier = Modifier
                            .width(250.dp)
                            .padding(vertical = 8.dp)
                            .align(Alignment.Start)
                            .heightIn(max = 320.dp)
                            .verticalScroll(mappingScrollState),
                        onApplicationSelected = { app ->
                            selectedApp.value = app
                            selectedButtons.value = emptySet()
                            selectedPressType.value = null
                        },
                        enabled = AppState.areButtonsEnabled
                    )
                }

                // Controller image
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(360.dp),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    // No image is drawn until a model is known, leaving the middle area empty.
                    currentController.value?.let { controller ->
                        ControllerImage(
                            controller = controller,
                            selectedButtons = selectedButtons.value
                        )
                    }
                }

                // Right column for configuration and save buttons
                Column(
                    modifier = Modifier.width(200.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Editing needs the switch on, at least one button, a selected app whose
                    // package is not "default", and one or more available actions. The !! is
                    // reached only after the null check earlier in the same && chain, which stops
                    // at the first false term.
                    val canEditControls: Boolean = AppState.areButtonsEnabled
                            && selectedButtons.value.isNotEmpty()
                            && selectedApp.value != null
                            && selectedApp.value?.packageName != "default"
                            && selectedApp.value!!.availableActions.size > 0

                    // Triggers are compared as sets, so a trigger stored as [1, 2] is also found
                    // for a selection built by pressing 2 and then 1.
                    val selectedActions = selectedApp.value?.let {
                        // selectedActions is null when no app is picked, so every press-type row
                        // then shows [EMPTY].
                        findActionsFor(it, selectedButtons.value.toList())
                    }
                    // If two stored actions share the single-press type for these buttons, find
                    // returns the first one in list order.
                    val singlePressSelectedAction : SelectedAction? = selectedActions?.find { sa ->
                        sa.trigger.pressType == PressType.SINGLE
                    }
                    // The strings here must match the titles passed to PressTypeButton exactly;
                    // any other title sets the press type to null, which keeps the overlay closed.
                    val onPressTypeSelected = { pressTypeName: String ->
                        selectedPressType.value = when(pressTypeName) {
                            "Single Press" -> PressType.SINGLE
                            "Double Press" -> PressType.DOUBLE
                            "Hold" -> PressType.LONG
                            else -> null
                        }
                    }

                    // Controller Configuration Buttons
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        verticalArrangement = Arrangement.SpaceEvenly,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The three rows appear only after a button is selected; with none, the
                        // fixed-height column stays empty.
                        if(selectedButtons.value.isNotEmpty()) {

                            // This row, like the hold row, shows one finger icon, while the
                            // double-press row shows two.
                            val singlePressTitle = "Single Press"
                            // Null when no single-press action exists, which PressTypeButton shows
                            // as [EMPTY].
                            val singlePressActionName = singlePressSelectedAction?.action?.name
                            // Clicks pass "Single Press" to onPressTypeSelected, which sets
                            // PressType.SINGLE and, with a non-empty selection, opens the action
                            // overlay.
                            PressTypeButton(1, singlePressTitle, singlePressActionName, canEditControls, onPressTypeSelected)

                            val doublePressTitle = "Double Press"
                            // Uses the same set-based match as the single-press row, so [1, 2] and
                            // [2, 1] triggers both show here.
                            val doublePressAction =
                                selectedActions?.find { it.trigger.pressType == PressType.DOUBLE }
                            val doublePressActionName = doublePressAction?.action?.name
                            // Clicks pass "Double Press", which maps to PressType.DOUBLE.
                            PressTypeButton(2, doublePressTitle, doublePressActionName, canEditControls, onPressTypeSelected)

                            val holdTitle = "Hold"
                            // Hold maps to PressType.LONG.
                            val holdAction =
                                selectedActions?.find { it.trigger.pressType == PressType.LONG }
                            // Null gives the [EMPTY] placeholder.
                            val holdActionName = holdAction?.action?.name
                            // Clicks pass "Hold", which selects PressType.LONG.
                            PressTypeButton(1, holdTitle, holdActionName, canEditControls, onPressTypeSelected)
                        }
                    }

                    // The same three app conditions as canEditControls, without the switch or the
                    // button selection, so Restore and Save stay visible while no button is
                    // picked.
                    if(selectedApp.value != null && selectedApp.value?.packageName != "default"
                        && selectedApp.value!!.availableActions.size > 0)
                    {
                        // Bottom buttons stacked vertically
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Bottom,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Restore Factory Default button
                            val canRestoreFactoryDefaults = AppState.areButtonsEnabled
                                    && selectedApp.value != null
                                    && selectedApp.value?.packageName != "default"
                            // Restore replaces only the current app's actions, yet applies the
                            // whole list for the current mode afterwards.
                            Button(
                                onClick = {
                                    // Restore factory defaults the created config apps
                                    val factoryApps = if(inDeviceSetup) ConfigurationManager.getDeviceApplications(true) else ConfigurationManager.getCtrlApplications(true)

                                    selectedApp.value?.let { currentApp ->
                                        val factoryApp = factoryApps.find { it.name == currentApp.name }
                                        // Clears the actions in place on the object that is also
                                        // held in controllerApps, so the list passed to
                                        // applyConfiguration sees the change.
                                        currentApp.selectedActions.clear()
                                        // Each factory action is copied, so currentApp holds new
                                        // SelectedAction objects rather than the ones held in
                                        // factoryApps. The match is by name, so the current app
                                        // needs a factory entry with the same name.
                                        factoryApp!!.selectedActions.forEach { action -> currentApp.selectedActions.add(action.copy()) }

                                        // Unlike an action pick, this path calls
                                        // applyConfiguration and not saveMappings.
                                        KeyMapperUtils.applyConfiguration(inDeviceSetup, controllerApps.value, context, AppState.areButtonsEnabled)

                                        // The toast is shown after applyConfiguration returns,
                                        // whatever it did with the list.
                                        Toast.makeText(
                                            context,
                                            "Restored configuration for ${currentApp.name}",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                },
                                modifier = Modifier.padding(4.dp)
                                    .align(Alignment.End),
                                enabled = canRestoreFactoryDefaults,
                                shape = RoundedCornerShape(4.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.Transparent
                                )) {
                                // Enabled only under canRestoreFactoryDefaults, which ignores
                                // whether a button is selected.
                                Text("Restore Factory Default")
                            }

                            // Fixed gap between the two stacked buttons.
                            Box(modifier = Modifier
                                .height(16.dp))

                            // Save button
                            Button(
                                onClick = {
                                    KeyMapperUtils.applyConfiguration(inDeviceSetup, controllerApps.value, context, AppState.areButtonsEnabled)
                                },
                                modifier = Modifier.padding(4.dp)
                                    .align(Alignment.End),
                                enabled = AppState.areButtonsEnabled,
                                shape = RoundedCornerShape(4.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.Transparent
                                )
                            ) {
                                // Save applies the current list through the same call that Restore
                                // uses, gated only by the switch.
                                Text("Save")
                            }
                        }
                    }
                }
            }
        }

        // Info Section positioned at bottom
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 8.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // A 36 dp row pinned to the bottom centre of the full-size Box, drawn over the main
            // layout.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(36.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 48 dp icon is larger than the 36 dp row it sits in.
                Image(
                    painter = painterResource(id = R.drawable.info),
                    contentDescription = "Info",
                    modifier = Modifier.size(48.dp)
                )
                // The text comes from a string resource, while the other labels on this screen are
                // inline literals.
                Text(
                    text = stringResource(id = R.string.controller_info_bottom),
                    color = Color.White
                )
            }
        }

        // Action Selection Overlay
        if (selectedButtons.value.isNotEmpty() && selectedPressType.value != null) {
            // A full-screen half-black backdrop; tapping it clears both the buttons and the press
            // type, which closes the overlay without changing any mapping.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .clickable {
                        selectedButtons.value = emptySet()
                        selectedPressType.value = null
                    },
                contentAlignment = Alignment.Center
            ) {
                // With no app selected, the list is empty and nothing can be picked.
                val availableActions = selectedApp.value?.availableActions ?: emptyList()

                // Marked clickable with enabled = false, so the panel has no click action of its
                // own.
                Box(
                    modifier = Modifier
                        .width(400.dp)
                        .background(Color.Black)
                        .padding(16.dp)
                        .clickable(enabled = false) { }
                ) {
                    // An action is found by name in availableActions; if two actions share a name,
                    // the first one is used.
                    ActionList(
                        availableActions = availableActions,
                        onActionClick = { actionName ->
                            selectedApp.value?.let { app ->
                                app.availableActions.find { it.name == actionName }?.let { selectedAction ->
                                    // Remove any existing action for this button+pressType
                                    app.selectedActions.removeIf {
                                        // Matches a stored trigger with the same buttons, in any
                                        // order, and the same press type. Picking a DOUBLE action
                                        // for {1, 2} leaves a DOUBLE on [1] alone in place.
                                        it.trigger.pressedButtons.toSet() == selectedButtons.value &&
                                                it.trigger.pressType == selectedPressType.value
                                    }

                                    // Add the newly selected action
                                    val trigger = InputTrigger(selectedButtons.value.toList(), selectedPressType.value!!)
                                    // The new trigger stores the buttons in the set's iteration
                                    // order; later lookups compare as sets, so that order does not
                                    // matter.
                                    app.selectedActions.add(SelectedAction(trigger, selectedAction))
                                    // Saves the whole current list immediately, so each pick is
                                    // written without pressing Save.
                                    saveMappings(inDeviceSetup, controllerApps.value, context)

                                    // Clearing both states closes the overlay and hides the
                                    // press-type rows until a button is selected again.
                                    selectedButtons.value = emptySet()
                                    selectedPressType.value = null
                                }
                            }
                        }
                    )
                }
            }
        }

        // First visit only: the dialog explains this mode, and its button stores the flag so that
        // the dialog does not come back.
        if (!hasShownInitialDialog.value) {
            // The empty onDismissRequest means back or outside taps do nothing; only the card's
            // button closes the dialog.
            Dialog(onDismissRequest = {}) {
                // The trailing lambda runs when the card's button is used; the mode picks which
                // description string is shown.
                val cardContent = ModalDialogCardContent(
                    stringResource(id = if (inDeviceSetup) R.string.device_setup_desc else R.string.controller_setup_desc)
                ) {
                    // Updating state first hides the dialog at once, while the preference write
                    // goes on in the coroutine.
                    hasShownInitialDialog.value = true
                    // The write uses the screen's scope, so the coroutine is cancelled if the
                    // screen leaves composition before it completes.
                    coroutineScope.launch { PreferencesManager.setInitialDialogShown(context, true) }
                }
                // The card has a fixed 320 dp height and a black background.
                Card(
                    modifier = Modifier.height(320.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Black)
                ) {
                    // The content returned above is invoked with the Card's column scope as its
                    // receiver.
                    cardContent(this)
                }
            }
        }
    }

}

/**
 * Picks one picture for the model from the current selection. Branch order decides: pairs are
 * tested before single buttons, and lower buttons before higher ones, so a set like {2, 4} shows
 * the button 2 picture. Any number with no branch falls to the model's default picture.
 */
@Composable
private fun ControllerImage(controller: Controller, selectedButtons: Set<Int> = emptySet()) {
    // The when lists every model used by the two dropdowns.
    when (controller) {
        // This model has six buttons, but 6 has no branch, so selecting it shows the default
        // picture.
        Controller.LEGEND -> {
            when {
                // containsAll means a larger set such as {1, 2, 3} also shows the 1-and-2 picture.
                selectedButtons.containsAll(listOf(1, 2)) -> {
                    Image(
                        painter = painterResource(id = R.drawable.multiswitch_legend_1_2),
                        contentDescription = "Legend Connect Btn1_2"
                    )
                }
                // Reached only when the selection does not hold both 1 and 2.
                selectedButtons.contains(1) -> {
                    Image(
                        painter = painterResource(id = R.drawable.legend1),
                        contentDescription = "Legend Connect Btn1"
                    )
                }
                // Example: {2, 3} has no pair picture on this model, so it shows button 2.
                selectedButtons.contains(2) -> {
                    Image(
                        painter = painterResource(id = R.drawable.legend2),
                        contentDescription = "Legend Connect Btn2"
                    )
                }
                // Button 3 wins only when 1 and 2 are both absent.
                selectedButtons.contains(3) -> {
                    Image(
                        painter = painterResource(id = R.drawable.legend3),
                        contentDescription = "Legend Connect Btn3"
                    )
                }
                // Button 4 wins only when 1, 2 and 3 are absent.
                selectedButtons.contains(4) -> {
                    Image(
                        painter = painterResource(id = R.drawable.legend4),
                        contentDescription = "Legend Connect Btn4"
                    )
                }
                // Last single-button case before the default.
                selectedButtons.contains(5) -> {
                    Image(
                        painter = painterResource(id = R.drawable.legend5),
                        contentDescription = "Legend Connect Btn5"
                    )
                }
                else -> {
                    // Shown with an empty selection, or with button 6 alone.
                    Image(
                        painter = painterResource(id = R.drawable.legend),
                        contentDescription = "Legend Connect Default"
                    )
                }
            }
        }
        // Five buttons, with three pairs tested first.
        Controller.SLIM -> {
            when {
                // Checked first, so {1, 2, 3} shows the 1-and-2 picture, not 1-and-3.
                selectedButtons.containsAll(listOf(1, 2)) -> {
                    Image(
                        painter = painterResource(id = R.drawable.multiswitch_slim_connect_1_2),
                        contentDescription = "Slim Connect Btn1_2"
                    )
                }
                // Example: {1, 3} fails the 1-and-2 test and matches here.
                selectedButtons.containsAll(listOf(1, 3)) -> {
                    Image(
                        painter = painterResource(id = R.drawable.multiswitch_slim_connect_1_3),
                        contentDescription = "Slim Connect Btn1_3"
                    )
                }
                // The 2-and-3 pair shares its picture with the next model.
                selectedButtons.containsAll(listOf(2, 3)) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim_connect2_3),
                        contentDescription = "Slim Connect Btn2_3"
                    )
                }
                // Single-button pictures differ from those of the next model.
                selectedButtons.contains(1) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim1),
                        contentDescription = "Slim Connect Btn1"
                    )
                }
                // Reached only if no pair matched and button 1 is absent.
                selectedButtons.contains(2) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim2),
                        contentDescription = "Slim Connect Btn2"
                    )
                }
                // Button 3 alone, or with 4 or 5.
                selectedButtons.contains(3) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim3),
                        contentDescription = "Slim Connect Btn3"
                    )
                }
                // Button 4 with no lower button selected.
                selectedButtons.contains(4) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim4),
                        contentDescription = "Slim Connect Btn4"
                    )
                }
                // Last single button before the default.
                selectedButtons.contains(5) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim5),
                        contentDescription = "Slim Connect Btn5"
                    )
                }
                else -> {
                    // Empty selection or no matching number.
                    Image(
                        painter = painterResource(id = R.drawable.slim),
                        contentDescription = "Slim Connect Default"
                    )
                }
            }
        }
        // Same branch order as the previous model, and the same three pair pictures, but its own
        // single-button pictures.
        Controller.SLIM_CONNECT -> {
            when {
                // The pair tests come before the single buttons here as well.
                selectedButtons.containsAll(listOf(1, 2)) -> {
                    Image(
                        painter = painterResource(id = R.drawable.multiswitch_slim_connect_1_2),
                        contentDescription = "Slim Connect Btn1_2"
                    )
                }
                // Example: {1, 3} matches here after the 1-and-2 test fails.
                selectedButtons.containsAll(listOf(1, 3)) -> {
                    Image(
                        painter = painterResource(id = R.drawable.multiswitch_slim_connect_1_3),
                        contentDescription = "Slim Connect Btn1_3"
                    )
                }
                // Uses the same 2-and-3 picture as the previous model.
                selectedButtons.containsAll(listOf(2, 3)) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim_connect2_3),
                        contentDescription = "Slim Connect Btn2_3"
                    )
                }
                // This model's own picture for button 1.
                selectedButtons.contains(1) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim_connect1),
                        contentDescription = "Slim Connect Btn1"
                    )
                }
                // Button 2 with no pair and no button 1.
                selectedButtons.contains(2) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim_connect2),
                        contentDescription = "Slim Connect Btn2"
                    )
                }
                // Button 3 with no lower button selected.
                selectedButtons.contains(3) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim_connect3),
                        contentDescription = "Slim Connect Btn3"
                    )
                }
                // Button 4 with no lower button selected.
                selectedButtons.contains(4) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim_connect4),
                        contentDescription = "Slim Connect Btn4"
                    )
                }
                // Last single button before the default.
                selectedButtons.contains(5) -> {
                    Image(
                        painter = painterResource(id = R.drawable.slim_connect5),
                        contentDescription = "Slim Connect Btn5"
                    )
                }
                else -> {
                    // Empty selection or no matching number.
                    Image(
                        painter = painterResource(id = R.drawable.slim_connect),
                        contentDescription = "Slim Connect Default"
                    )
                }
            }
        }
        // No pair branch here, so {1, 2} shows the button 1 picture.
        Controller.STANDARD -> {
            when {
                // Lowest selected number wins.
                selectedButtons.contains(1) -> {
                    Image(
                        painter = painterResource(id = R.drawable.standard1),
                        contentDescription = "Standard v3 Btn1"
                    )
                }
                // Button 2 when 1 is absent.
                selectedButtons.contains(2) -> {
                    Image(
                        painter = painterResource(id = R.drawable.standard2),
                        contentDescription = "Standard v3 Btn2"
                    )
                }
                // Button 3 when 1 and 2 are absent.
                selectedButtons.contains(3) -> {
                    Image(
                        painter = painterResource(id = R.drawable.standard3),
                        contentDescription = "Standard v3 Btn3"
                    )
                }
                // Button 4 when 1 to 3 are absent.
                selectedButtons.contains(4) -> {
                    Image(
                        painter = painterResource(id = R.drawable.standard4),
                        contentDescription = "Standard v3 Btn4"
                    )
                }
                // Last single button before the default.
                selectedButtons.contains(5) -> {
                    Image(
                        painter = painterResource(id = R.drawable.standard5),
                        contentDescription = "Standard v3 Btn5"
                    )
                }
                else -> {
                    // Empty selection or any other number.
                    Image(
                        painter = painterResource(id = R.drawable.standard),
                        contentDescription = "Standard v3 Default"
                    )
                }
            }
        }
        // Only buttons 1 and 2 have pictures, and they reuse the pictures of the last device
        // model.
        Controller.GENERIC_DEVICE -> {
            when {
                // Button 1 shows the volume-up picture.
                selectedButtons.contains(1) -> {
                    Image(
                        painter = painterResource(id = R.drawable.x72_plus),
                        contentDescription = "Generic Volume Up"
                    )
                }
                // Button 2 shows the volume-down picture.
                selectedButtons.contains(2) -> {
                    Image(
                        painter = painterResource(id = R.drawable.x72_minus),
                        contentDescription = "Generic Volume Down"
                    )
                }
                else -> {
                    // Same default picture as the last device model.
                    Image(
                        painter = painterResource(id = R.drawable.x72),
                        contentDescription = "Generic Default"
                    )
                }
            }
        }
        // Two numbered buttons with their own pictures.
        Controller.HUGEROCK_X70 -> {
            when {
                // Button 1 shows the volume-up picture.
                selectedButtons.contains(1) -> {
                    Image(
                        painter = painterResource(id = R.drawable.hugerock_70_up),
                        contentDescription = "Hugerock Volume Up"
                    )
                }
                // Button 2 shows the volume-down picture.
                selectedButtons.contains(2) -> {
                    Image(
                        painter = painterResource(id = R.drawable.hugerock_70_down),
                        contentDescription = "Hugerock Volume Down"
                    )
                }
                else -> {
                    // Any other selection shows this model's default.
                    Image(
                        painter = painterResource(id = R.drawable.hugerock_70_default),
                        contentDescription = "Hugerock Default"
                    )
                }
            }
        }
        // Uses button numbers 1, 2, 7, 8 and 9; numbers 3 to 6 have no picture and show the
        // default.
        Controller.HUGEROCK_X72 -> {
            when {
                // Button 1 shows the volume-up picture.
                selectedButtons.contains(1) -> {
                    Image(
                        painter = painterResource(id = R.drawable.x72_plus),
                        contentDescription = "Hugerock Volume Up"
                    )
                }
                // Button 2 shows the volume-down picture.
                selectedButtons.contains(2) -> {
                    Image(
                        painter = painterResource(id = R.drawable.x72_minus),
                        contentDescription = "Hugerock Volume Down"
                    )
                }
                // 7 is tested before 8 and 9, so {7, 9} shows the F1 picture.
                selectedButtons.contains(7) -> {
                    Image(
                        painter = painterResource(id = R.drawable.x72_f1),
                        contentDescription = "Hugerock F1"
                    )
                }
                // Button 8 shows the F2 picture.
                selectedButtons.contains(8) -> {
                    Image(
                        painter = painterResource(id = R.drawable.x72_f2),
                        contentDescription = "Hugerock F2"
                    )
                }
                // Button 9 shows the back picture.
                selectedButtons.contains(9) -> {
                    Image(
                        painter = painterResource(id = R.drawable.x72_back),
                        contentDescription = "Hugerock Back"
                    )
                }
                else -> {
                    // Shared default picture, also used by the generic model.
                    Image(
                        painter = painterResource(id = R.drawable.x72),
                        contentDescription = "Hugerock Default"
                    )
                }
            }
        }
    }
}

/**
 * Draws one press-type row: finger icons with a title on the left, and a bordered box on the right
 * showing the assigned action name or [EMPTY]. When disabled, the row ignores clicks and every
 * part is drawn at half alpha. A click passes the title string unchanged to onSelected, so the
 * caller matches on the exact title text, and fingers sets how many icons appear, with 0 or less
 * giving none because 1..fingers is then empty.
 */
@Composable
private fun PressTypeButton(
    fingers:Int,
    pressType: String,
    action: String?,
    isEnabled: Boolean = true,
    onSelected: (String) -> Unit
) {
    // The whole 216 by 42 dp row is the click target, not just the edit icon.
    Row(
        modifier = Modifier
            .size(216.dp, 42.dp)
            .background(Color.Transparent)
            .clickable(enabled = isEnabled) {
                // Passes the title, not a PressType, so a title change must be matched in the
                // caller's mapping.
                onSelected(pressType)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    )
    {
        // The icon-and-title column keeps a fixed 76 dp, and the action box takes the rest.
        Column(
            modifier = Modifier.width(76.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Icons are centred in a row, so two fingers sit side by side.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Draws fingers copies of the icon; with 2 this gives two icons.
                for(i in 1..fingers) {
                    Image(
                        painter = painterResource(id = R.drawable.pointing_finger),
                        contentDescription = "Pointing finger",
                        alpha = if (isEnabled) 1f else 0.5f
                    )
                }
            }
            // The title is centred under the icons and dimmed when the row is disabled.
            Text(
                text = pressType,
                style = MaterialTheme.typography.labelSmall,
                color = if (isEnabled) Color.White else Color.White.copy(alpha = 0.5f),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        }
        // fillMaxSize takes the remaining width and height, and the box sits at the bottom.
        Box(
            contentAlignment = Alignment.BottomCenter,
            modifier = Modifier.fillMaxSize()
        ) {
            // The border and text dim together when the row is disabled.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, if (isEnabled) Color.White else Color.White.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null action shows the literal placeholder [EMPTY].
                Text(
                    text = action ?: "[EMPTY]",
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isEnabled) Color.White else Color.White.copy(alpha = 0.5f),
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 4.dp)
                )
                // The edit icon is drawn but has no click handler of its own; clicks reach the
                // row's handler.
                Image(
                    painter = painterResource(id = R.drawable.edit_square),
                    contentDescription = "Edit",
                    modifier = Modifier.padding(4.dp),
                    alpha = if (isEnabled) 1f else 0.5f
                )
            }
        }
    }
}

/**
 * Preview of an enabled single-finger row with an assigned action.
 */
@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
private fun PressTypeButtonPreview1() {
    // The empty lambda ignores clicks in the preview.
    PressTypeButton(1, "Single Press", "Enter", true) { _ -> }
}

/**
 * Preview of the two-finger layout.
 */
@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
private fun PressTypeButtonPreview2() {
    // Shows how two finger icons fit in the 76 dp column.
    PressTypeButton(2, "Double Press", "Back", true) { _ -> }
}

/**
 * Passes the edited list in the slot for its mode and re-reads the other mode's list from
 * ConfigurationManager, so both lists go to saveConfiguration together. Any exception becomes a
 * short toast and is not rethrown, so the caller goes on to clear the selection either way.
 */
private fun saveMappings(inDeviceSetup: Boolean, controllerApps: List<ControllerApplication>, context: Context)
{
    // Argument order matters: the controller list always comes first, and the device list second.
    try {
        // In device setup, controllerApps is the device list and takes the second slot.
        if (inDeviceSetup) {
            // The controller list is fetched fresh, not taken from this screen's state.
            ConfigurationManager.saveConfiguration(ConfigurationManager.getCtrlApplications(), controllerApps)
        } else {
            // Outside device setup, the edited list takes the first slot.
            ConfigurationManager.saveConfiguration(controllerApps, ConfigurationManager.getDeviceApplications())
        }
    } catch (e: Exception) {
        // The exception itself is dropped; only a generic message is shown.
        Toast.makeText(context, "Error saving configuration", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Returns every stored action whose trigger lists exactly these buttons, in any order, of any
 * press type.
 */
private fun findActionsFor(selectedApp: ControllerApplication, buttons: List<Int>): List<SelectedAction> {
    // Both sides are turned into sets: a stored [2, 1] matches buttons [1, 2], [1] does not match
    // [1, 2], and a stored [1, 1] matches [1]. An empty button list matches only triggers with no
    // buttons.
    return selectedApp.selectedActions.filter { action ->
        action.trigger.pressedButtons.toSet() == buttons.toSet()
    }
}

/**
 * Each item's text is the enum name, which the model dropdown relies on to find the current item
 * by comparing text with currentController.name.
 */
private fun modelItems(isDeviceSetup: Boolean): List<DropdownItem> {
    // Device setup offers exactly the three device models, and isValidKey gives each of them its
    // own key branch.
    return if(isDeviceSetup){
        // The list order is the order shown in the dropdown.
        listOf(
            DropdownItem.ControllerItem(Controller.GENERIC_DEVICE.name, Controller.GENERIC_DEVICE),
            DropdownItem.ControllerItem(Controller.HUGEROCK_X70.name, Controller.HUGEROCK_X70),
            DropdownItem.ControllerItem(Controller.HUGEROCK_X72.name, Controller.HUGEROCK_X72)
        )
    } else {
        // The other mode offers the four models that have entries in CONTROLLER_BUTTONS.
        listOf(
            DropdownItem.ControllerItem(Controller.SLIM.name, Controller.SLIM),
            DropdownItem.ControllerItem(Controller.SLIM_CONNECT.name, Controller.SLIM_CONNECT),
            DropdownItem.ControllerItem(Controller.LEGEND.name, Controller.LEGEND),
            DropdownItem.ControllerItem(Controller.STANDARD.name, Controller.STANDARD)
        )
    }
}
