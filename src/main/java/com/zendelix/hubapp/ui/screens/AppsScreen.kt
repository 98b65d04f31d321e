/*
 * Shows a screen of launch buttons for a fixed set of navigation, map and music apps, grouped into
 * three bordered columns under a page header. AppsScreen builds the list and lays the columns out
 * by orientation. AppColumn draws one slice of the list and decides what a tap does: open the app
 * or its store page. AppButton draws one row and picks a label variant from the under-construction
 * flag and whether the package is installed on the device. The header switch and every button
 * share AppState.areButtonsEnabled, so turning the switch off greys out and disables all buttons
 * together.
 */
package com.zendelix.hubapp.ui.screens

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.zendelix.hubapp.R
import com.zendelix.hubapp.ui.components.PageHeader
import com.zendelix.hubapp.ui.state.AppState
import com.zendelix.hubapp.ui.theme.bgVerticalGradient
import com.zendelix.hubapp.ui.theme.silverGradient

@Composable
fun AppsScreen(navController: NavController) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // The list has 16 entries, indices 0 to 15, and the column ranges below index straight into
    // it. The entries at 0, 6 and 11 set isFirst because each starts a column slice, so no divider
    // is drawn above them. Adding or removing an entry means updating both these flags and the
    // ranges.
    val apps = listOf(
        AppInfo("Google Maps", "com.google.android.apps.maps", R.drawable.ic_maps, isFirst = true),
        AppInfo("Locus Map", "menion.android.locus", R.drawable.ic_locusmap),
        AppInfo("MyRoute App", "com.cloudmax.myrouteapp", R.drawable.ic_myroute),
        AppInfo("Rally Roadbook Reader", "com.rallynavigator.rallyroadbookreader", R.drawable.ic_rallyroadbookreader),
        AppInfo("Gaia Maps", "com.trailbehind.android.gaiagps.pro", R.drawable.ic_gaia),
        AppInfo("RBR Roadbook Reader", "com.roadbookrally.rbrr", R.drawable.ic_rbr, isUnderConstruction = true),
        AppInfo("WAZE", "com.waze", R.drawable.ic_waze, isFirst = true),
        AppInfo("OsmAnd", "net.osmand", R.drawable.ic_osmand),
        AppInfo("Piste Rb Reader", "com.eroadbook", R.drawable.ic_piroadbook),
        AppInfo("Spotify", "com.spotify.music", R.drawable.ic_spotify),
        AppInfo("Calimoto", "com.calimoto.calimoto", R.drawable.ic_calimoto),
        AppInfo("DMD2", "com.thorkracing.dmd2launcher", R.drawable.ic_dmd2, isFirst = true),
        AppInfo("Guru Maps", "com.bodunov.galileo", R.drawable.ic_galileo),
        AppInfo("TerraPirata", "com.terrapirata.rds", R.drawable.ic_terrapirata),
        AppInfo("Kurviger", "com.kurviger.app", R.drawable.ic_kurviger),
        AppInfo("Rally Rabbit", "com.rabbitrally.nav2droid", R.drawable.ic_rallyrabbit, isUnderConstruction = true)
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bgVerticalGradient),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The switch both shows and sets AppState.areButtonsEnabled, which AppColumn passes to
        // each AppButton as its enabled value.
        PageHeader(
            title = "Supported Apps",
            controller = navController,
            showSwitch = true,
            switchChecked = AppState.areButtonsEnabled,
            onSwitchChange = { enabled ->
                AppState.setButtonsEnabled(context, enabled)
            }
        )

        // Portrait stacks the three columns vertically at 90% of the screen width. Landscape
        // places them side by side at the 288dp default width.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // For example, a 400dp-wide portrait screen gives 360dp columns.
            val columnWidth = configuration.screenWidthDp.dp * 0.9f
            // weight(1f) gives the list all the height left under the header inside the parent
            // Column.
            LazyColumn(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    // The slices are 0..5 (six apps), then 6..10 and 11..15 (five each). Every
                    // range must stay within the list size, because slice throws for an index past
                    // the end.
                    AppColumn(apps = apps, indices = 0..5, columnWidth = columnWidth)
                }
                item {
                    AppColumn(apps = apps, indices = 6..10, columnWidth = columnWidth)
                }
                item {
                    AppColumn(apps = apps, indices = 11..15, columnWidth = columnWidth)
                }
            }
        } else {
            // Only vertical scrolling is set here, so the three 288dp columns need about 864dp of
            // width to be fully visible.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                AppColumn(apps = apps, indices = 0..5)
                AppColumn(apps = apps, indices = 6..10)
                AppColumn(apps = apps, indices = 11..15)
            }
        }
    }
}

@Composable
private fun AppColumn(apps: List<Cell>, indices: IntRange, columnWidth: Dp = 288.dp) {
    val context = LocalContext.current
    val packageManager = context.packageManager

    Column(
        modifier = Modifier
            .width(columnWidth)
            .padding(4.dp)
            .border(2.dp, Color.DarkGray, MaterialTheme.shapes.medium),
        horizontalAlignment = Alignment.Start
    ) {
        // Each cell is matched by its runtime type. Header cells become a title band and AppInfo
        // cells become buttons.
        apps.slice(indices).forEach { cell ->
            when (cell) {
                is Header -> {
                    // A 64dp band with a silver gradient whose top corners are rounded at 20
                    // percent, so it fits the top of the bordered column.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(64.dp)
                            .background(silverGradient, shape = RoundedCornerShape(20, 20, 0, 0)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // align(Alignment.Center) overrides the Box's TopStart alignment, so the
                        // title sits in the middle of the band.
                        Text(
                            text = cell.text,
                            modifier = Modifier.align(Alignment.Center),
                            color = Color.Black,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                        )
                    }
                }
                is AppInfo -> {
                    val app = cell
                    AppButton(
                        app = app,
                        onClick = {
                            try {
                                // getLaunchIntentForPackage returns null when the package is
                                // absent or has no launcher activity. That case falls through to
                                // the store link.
                                val launchIntent = packageManager.getLaunchIntentForPackage(app.packageName)
                                if (launchIntent != null) {
                                    // NEW_TASK lets the target app start in its own task instead
                                    // of joining this app's back stack.
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(launchIntent)
                                } else {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}"))
                                    context.startActivity(intent)
                                }
                            } catch (e: Exception) {
                                // Do nothing
                            }
                        },
                        enabled = AppState.areButtonsEnabled,
                        isFirst = app.isFirst
                    )
                }
            }
        }
    }
}

@Composable
fun AppButton(
    app: AppInfo,
    onClick: () -> Unit,
    enabled: Boolean,
    isFirst: Boolean
) {
    val context = LocalContext.current
    val packageManager = context.packageManager
    
    // Install state is checked again on every recomposition. getPackageInfo throws
    // NameNotFoundException for an unknown package, which maps to false.
    val isInstalled = try {
        packageManager.getPackageInfo(app.packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    // The remembered interaction source is shared with clickable, so isPressed follows the finger
    // and turns the background red while the row is held.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Rows that are not first get a 2dp dark-grey line above them, which acts as a divider between
    // rows in the column.
    if (!isFirst) {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(Color.DarkGray)
        )
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(90.dp)
            .background(
                if (isPressed) Color.Red else Color.Transparent,
                shape = MaterialTheme.shapes.medium
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
                enabled = enabled
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = app.iconResId),
                contentDescription = app.displayName,
                modifier = Modifier.size(54.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The under-construction badge is checked first, so it replaces the Play badge even
            // when the app is not installed.
            if (app.isUnderConstruction) {
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = app.displayName,
                        modifier = Modifier.weight(1f),
                        color = if (enabled) Color.White else Color.DarkGray,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Image(
                        painter = painterResource(id = R.drawable.under_construction),
                        contentDescription = "Under Construction",
                        modifier = Modifier.width(72.dp)
                    )
                }
            } else if (isInstalled) {
                Text(
                    text = app.displayName,
                    modifier = Modifier.weight(1f),
                    color = if (enabled) Color.White else Color.DarkGray,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            } else {
                // A missing app gets a Google Play badge, matching the store fallback in
                // AppColumn's onClick.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = app.displayName,
                        modifier = Modifier.weight(1f),
                        color = if (enabled) Color.White else Color.DarkGray,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Image(
                        painter = painterResource(id = R.drawable.ic_google_play),
                        contentDescription = "Get it on Google Play",
                        modifier = Modifier.width(72.dp)
                    )
                }
            }
        }
    }
}

/**
 * Renders a single enabled first-row button, so no divider appears above it in the preview.
 */
@Preview(showBackground = true)
@Composable
private fun AppButtonPreview() {
    MaterialTheme {
        AppButton(
            app = AppInfo("Google Maps", "com.google.android.apps.maps", R.drawable.ic_maps, isFirst = true),
            onClick = {},
            enabled = true,
            isFirst = true
        )
    }
}
