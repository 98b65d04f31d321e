/*
 * Renders a collapsible selector: tapping the header row toggles a list of items beneath it, and
 * tapping an item stores it as the selection, collapses the list and passes its payload to one of
 * two callbacks. The expansion flag and the current selection are kept in remembered state inside
 * the composable, so the caller hears about changes only through the callbacks. When enabled is
 * false, clicks are switched off and all text and the arrow are drawn in black at half alpha.
 */
package com.zendelix.hubapp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zendelix.hubapp.R
import com.zendelix.hubapp.model.Controller
import com.zendelix.hubapp.model.ControllerApplication
import com.zendelix.hubapp.ui.theme.darkRedGradient
import com.zendelix.hubapp.ui.theme.silverGradient

/**
 * A customizable drop-down button.
 *
 * @param defaultTitle The initial title of the dropdown.
 * @param selectedTitle The title of the dropdown when an item is selected.
 * @param dropdownItems The list of items to display in the dropdown.
 * @param item The initially selected item, if any.
 * @param modifier The modifier to be applied to the DropdownButton.
 * @param enabled Controls the enabled state of the DropdownButton.
 * @param onControllerSelected Callback invoked when a controller is selected.
 * @param onApplicationSelected Callback invoked when an application is selected.
 */
@Composable
fun DropdownButton(
    defaultTitle: String,
    selectedTitle: String,
    dropdownItems: List<DropdownItem>,
    item: DropdownItem?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onControllerSelected: (Controller) -> Unit = {},
    onApplicationSelected: (ControllerApplication) -> Unit = {}
) {
    // Starts collapsed on first composition and is flipped by taps on the header.
    var isExpanded by remember { mutableStateOf(false) }
    // Because remember has no keys, the item argument seeds the selection only on first
    // composition; a different item passed in later does not replace a selection already held
    // here.
    var selectedItem by remember { mutableStateOf(item) }
    // Passing indication = null together with this source turns off the default press ripple for
    // the header.
    val interactionSource = remember { MutableInteractionSource() }

    // The clickable is attached to the whole outer column, but each item box below has its own
    // clickable, so taps that land on an item are handled by that item's handler instead.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(silverGradient)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled
            ) {
                if (enabled) {
                    isExpanded = !isExpanded
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title Row
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .background(silverGradient),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    // For example, with defaultTitle "Choose" the header reads "Choose" until
                    // something is picked, then shows selectedTitle with the chosen item's text on
                    // a second line.
                    Text(
                        text = if (selectedItem == null) defaultTitle else selectedTitle,
                        modifier = Modifier.padding(start = 16.dp),
                        color = if (enabled) Color.Black else Color.Black.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.titleMedium
                    )
                    // selectedItem is a delegated property, so Kotlin cannot smart-cast it after
                    // the null check; that is why the line below uses !!.
                    if (selectedItem != null) {
                        Text(
                            text = selectedItem!!.text,
                            modifier = Modifier.padding(start = 16.dp),
                            color = if (enabled) Color.Black else Color.Black.copy(alpha = 0.5f),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                // The arrow graphic is the same whether the list is open or closed; only its tint
                // changes, following enabled.
                Image(
                    painter = painterResource(id = R.drawable.keyboard_arrow_down),
                    contentDescription = "Dropdown arrow",
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(if (enabled) Color.Black else Color.Black.copy(alpha = 0.5f))
                )
            }
        }

        // Dropdown Items
        if (isExpanded) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(silverGradient)
                    .clip(RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp))
            ) {
                // Each item gets its own remembered interaction source, tied to its position in
                // this loop, so pressed states do not leak between rows.
                dropdownItems.forEach { item ->
                    val itemInteractionSource = remember { MutableInteractionSource() }
                    // While a row is held down, its background switches to darkRedGradient, which
                    // stands in for the disabled ripple.
                    val isItemPressed by itemInteractionSource.collectIsPressedAsState()

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp)
                            .background(if (isItemPressed) darkRedGradient else silverGradient)
                            .clickable(
                                interactionSource = itemInteractionSource,
                                indication = null,
                                enabled = enabled
                            ) {
                                // The order is: store the selection, collapse the list, then call
                                // the callback, so the header already shows the new item on the
                                // next recomposition.
                                if (enabled) {
                                    selectedItem = item
                                    isExpanded = false
                                    // Dispatches on the item's subtype: a ControllerItem passes
                                    // its device to onControllerSelected and an ApplicationItem
                                    // passes its application to onApplicationSelected, so only one
                                    // callback fires per tap.
                                    when (item) {
                                        is DropdownItem.ControllerItem ->
                                            onControllerSelected(item.device)

                                        is DropdownItem.ApplicationItem ->
                                            onApplicationSelected(item.application)
                                    }
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // Rows use titleMedium, the same style as the header title, and not the
                        // bodyMedium used for the selected-item line.
                        Text(
                            text = item.text,
                            modifier = Modifier.padding(start = 16.dp),
                            color = if (enabled) Color.Black else Color.Black.copy(alpha = 0.5f),
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
            }
        }
    }
}
