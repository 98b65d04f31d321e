/*
 * Renders a fixed-width, bordered, translucent scrolling list of output actions in which tapping a
 * row reports that action's name to the caller. ActionList walks the actions, draws a white
 * divider above every row after the first, and looks up a drawable for each action by its name in
 * actionIconMap, falling back to help when the name is absent. It passes that drawable to
 * ActionListItem. ActionListItem keeps its own press state and swaps in a dark red gradient while
 * pressed instead of the default ripple.
 */
package com.zendelix.hubapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zendelix.hubapp.R
import com.zendelix.hubapp.model.OutputAction

/**
 * Keys must match OutputAction.name exactly, including case and spacing, so "Brightness UP"
 * matches but "Brightness Up" falls back to help. Several names share one drawable.
 */
private val actionIconMap = mapOf(
    "Up" to R.drawable.arrow_upward,
    "Down" to R.drawable.arrow_downward,
    "Right" to R.drawable.arrow_forward,
    "Left" to R.drawable.arrow_back,
    "Enter" to R.drawable.check_circle,
    "Back" to R.drawable.reply,

    "DPad Up" to R.drawable.arrow_upward,
    "DPad Down" to R.drawable.arrow_downward,
    "DPad Left" to R.drawable.arrow_back,
    "DPad Right" to R.drawable.arrow_forward,
    "Center" to R.drawable.center_focus_strong,

    "Zoom In" to R.drawable.add_circle,
    "Zoom Out" to R.drawable.do_not_disturb_on,
    "Map Orientation" to R.drawable.explore,
    "My Location" to R.drawable.location_on,
    "Route" to R.drawable.route,

    "Brightness DOWN" to R.drawable.brightness_down,
    "Brightness UP" to R.drawable.brightness_up,

    "Empty" to R.drawable.draft
)

@Composable
fun ActionList(
    modifier: Modifier = Modifier,
    availableActions: List< OutputAction>,
    onActionClick: (String) -> Unit
) {
    // Clipping comes before the background, so the gradient stays inside the 8dp rounded corners
    // that the border outlines.
    LazyColumn(
        modifier = modifier
            .width(400.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(
                width = 2.dp,
                color = Color.White,
                shape = RoundedCornerShape(8.dp)
            )
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        Color.White.copy(alpha = 0.1f),
                        Color.White.copy(alpha = 0.05f)
                    )
                )
            )
    ) {
        // The index check puts dividers only between rows, so three actions get two dividers. An
        // empty list shows just the bordered frame.
        itemsIndexed(availableActions) { index, action ->
            if (index > 0) {
                Divider(
                    color = Color.White,
                    thickness = 2.dp,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            }
            ActionListItem(
                action = action,
                iconRes = actionIconMap[action.name] ?: R.drawable.help,
                onClick = { onActionClick(action.name) }
            )
        }
    }
}

@Composable
fun ActionListItem(
    action: OutputAction,
    iconRes: Int,
    onClick: () -> Unit
) {
    // remember keeps one source across recompositions, and clickable feeds it the press events
    // that collectIsPressedAsState reads.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Switching brushes on isPressed gives the press feedback. The ripple is disabled below, so
    // this is the only visual response.
    val backgroundBrush = if (isPressed) {
        Brush.verticalGradient(listOf(Color(0xFF8B0000), Color(0xFF4B0000)))
    } else {
        Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent))
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(4.dp))
            .clickable(
                interactionSource = interactionSource,
                onClick = onClick,
                indication = null // Using custom background for feedback
            )
            .background(backgroundBrush),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // With the 16dp padding and 16dp spacedBy gap, the text starts 16 + 72 + 16 = 104dp from
        // the row's outer edge.
        Spacer(Modifier.width(72.dp))

        Text(
            text = action.name,
            color = Color.White,
            fontSize = 16.sp
        )
    }
}

@Composable
private fun Divider(color: Color, thickness: Dp, modifier: Modifier = Modifier) {
    // The divider is a filled Spacer whose height is the thickness, 2dp as ActionList uses it.
    Spacer(modifier.fillMaxWidth().height(thickness).background(color))
}
