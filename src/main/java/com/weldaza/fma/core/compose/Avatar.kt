/*
 * Fetches a bitmap through the shared Volley queue and holds it in Compose state, drawing it
 * clipped to a circle or, while the state is null, a coloured circle with text. The fetch is tied
 * to the URL through a disposable effect, so a new URL or leaving composition cancels the pending
 * request.
 */
package com.weldaza.fma.core.compose

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.android.volley.toolbox.ImageRequest
import com.weldaza.fma.core.data.remote.ApiClient
import org.koin.core.context.GlobalContext

/** A round picture loaded from [imageUrl]; until one arrives, the initials of [name]. */
@Composable
fun Avatar(
    imageUrl: String,
    size: Dp,
    contentDescription: String,
    textColor: Color,
    backgroundColor: Color,
    name: String,
) {
    // Keyed by imageUrl, so a new URL drops the old picture and shows initials until its own
    // bitmap loads.
    var bitmap by remember(imageUrl) { mutableStateOf<Bitmap?>(null) }
    DisposableEffect(imageUrl) {
        // Width and height of 0 leave the decoded size unlimited. The error listener does nothing,
        // so a failed load keeps the initials.
        val request = ImageRequest(
            imageUrl, { bitmap = it }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, {}
        )
        // An empty URL sends nothing, and the initials stay.
        if (imageUrl.isNotEmpty()) GlobalContext.get().get<ApiClient>().queue.add(request)
        onDispose { request.cancel() }
    }
    val modifier = Modifier.size(size).clip(CircleShape).semantics { this.contentDescription = contentDescription }
    val picture = bitmap
    if (picture != null) {
        Image(picture.asImageBitmap(), contentDescription, modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier.background(backgroundColor), contentAlignment = Alignment.Center) {
            // Takes up to two non-empty words and upper-cases the first letter of each, so "ada
            // mae lovelace" gives "AM". A size of 40dp gives 16sp text.
            Text(
                name.split(" ").filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1).uppercase() },
                color = textColor, fontSize = (size.value / 2.5f).sp
            )
        }
    }
}
