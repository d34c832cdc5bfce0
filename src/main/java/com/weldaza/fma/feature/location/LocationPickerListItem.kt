/*
 * Renders one row of a location picker, with the location's name, address, a distance line and an
 * outlined button stacked on the left and a favourite toggle icon on the right. The row holds no
 * state of its own: the favourite icon changes only when the caller recomposes it with an item
 * whose location.isFavorite differs. Each tap passes the row's Location and a fresh ItemEvent from
 * EventFactory.Default.create() to the matching callback. The distance unit is chosen from the
 * device's default locale each time the row composes.
 */
package com.weldaza.fma.feature.location

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.compose.theme.AppColors
import com.weldaza.fma.util.LocaleUtils

import model.Location
import event.ItemEvent
import event.EventFactory
import items.LocationListItem

import java.util.Locale

/**
 * Both callbacks default to no-ops, so a caller may pass only the one it needs. onItemClick fires
 * from the outlined button, not from a tap on the row itself.
 */
@Composable
fun LocationPickerListItem(
    item: LocationListItem,
    onFavoriteClick: (Location, ItemEvent) -> Unit = { _, _ -> },
    onItemClick: (Location, ItemEvent) -> Unit = { _, _ -> }
) {
    // The distance line keeps its space but is hidden when no distance is known
    val textAlpha: Float = if (item.distance.isNotEmpty()) 1f else 0f
    
    Row(
        modifier = Modifier
            .background(color = MaterialTheme.colors.surface)
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives this column all the width left after the favourite column is measured,
        // so long names and addresses are cut off with an ellipsis instead of pushing the icon off
        // screen.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.location.name,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body1.copy(
                    color = AppColors.primaryText(),
                    fontWeight = FontWeight.Medium
                )
            )
            Text(
                text = item.location.address,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body1.copy(
                    color = AppColors.secondaryText()
                )
            )
            // The unit only picks the string resource. item.distance is inserted as given, and no
            // conversion between kilometres and miles happens here.
            val distanceText: String = if (LocaleUtils.usesMetric(Locale.getDefault())) {
                stringResource(id = R.string.kilometers_near_you, item.distance)
            } else {
                stringResource(id = R.string.miles_near_you, item.distance)
            }
            // Alpha affects drawing only, so the hidden line still takes one line of height and
            // rows with and without a distance stay the same size.
            Text(
                text = distanceText,
                modifier = Modifier.alpha(textAlpha),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body1.copy(
                    color = AppColors.secondaryText()
                )
            )
            // Each tap builds a new ItemEvent at click time, rather than reusing one created
            // during composition.
            OutlinedButton(
                onClick = { onItemClick(item.location, EventFactory.Default.create()) },
                modifier = Modifier.padding(top = 12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AppColors.primaryText()
                )
            ) {
                Text(
                    text = "Sign in",
                    style = MaterialTheme.typography.body1.copy(
                        color = AppColors.primaryText()
                    )
                )
            }
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The icon adds 16dp of padding around its 24dp glyph, so the drawn area inside the
            // IconButton is 56dp square.
            IconButton(
                onClick = { onFavoriteClick(item.location, EventFactory.Default.create()) }
            ) {
                // The icon's shape and tint both follow item.location.isFavorite. When it is true,
                // the icon is filled and uses favoriteTint. When it is false, it shows an outline
                // in the primary text colour.
                Icon(
                    imageVector = if (item.location.isFavorite) {
                        Icons.Default.Favorite
                    } else {
                        Icons.Default.FavoriteBorder
                    },
                    contentDescription = "",
                    modifier = Modifier
                        .padding(16.dp)
                        .size(24.dp),
                    tint = if (item.location.isFavorite) {
                        AppColors.favoriteTint()
                    } else {
                        AppColors.primaryText()
                    }
                )
            }
        }
    }
}
