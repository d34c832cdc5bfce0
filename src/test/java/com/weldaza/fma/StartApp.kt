/*
 * Runs as one Robolectric test that starts the server and launches a screen chosen by system
 * properties. After a fixed wait, it draws the screen into target/screen.png, with any shown
 * dialog centred on top, and prints the visible texts. Native graphics mode makes Robolectric
 * rasterize real pixels, so the PNG shows the drawn views. The 411×891 dp qualifier sets the
 * screen size.
 */
package com.weldaza.fma

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.feature.staff.StaffActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.io.File

/**
 * The README's start command, not a test: runs the stub server and launches StaffActivity
 * (-Dstaff=ID, -Dsite, -Dregion) or else the launcher (-Duri=LINK), then saves target/screen.png
 * and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        val server = StubServer().start()
        val staff = System.getProperty("staff")
        // Without -Dstaff the launcher screen opens; with it, StaffActivity receives the id parsed
        // as a Long.
        val activity: Class<out AppCompatActivity> = if (staff == null) BottomNavigationActivity::class.java else StaffActivity::class.java
        // A missing -Duri leaves the intent data null, and -Dsite and -Dregion default to 5001 and
        // AU.
        val intent = Intent(getApplicationContext(), activity).setData(System.getProperty("uri")?.let(Uri::parse))
            .putExtra("staffId", staff?.toLong()).putExtra("siteId", System.getProperty("site", "5001"))
            .putExtra("region", System.getProperty("region", "AU"))
        val screen = Robolectric.buildActivity(activity, intent).setup().get().window.decorView
        var waited = 0
        // A fixed delay, not a condition: the counter passes 40 only after 40 sleeps of 25 ms,
        // about one second of idling, well within waitFor's 200-round limit.
        waitFor { ++waited > 40 }
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        // Only a dialog that is still shown is drawn and read; a dismissed one is ignored.
        val dialog = ShadowDialog.getLatestDialog()?.window?.decorView?.takeIf { it.isShown }
        dialog?.let {
            // Centres the dialog on the bitmap; for example, a 300-px-wide dialog on a
            // 1080-px-wide screen starts at x = 390.
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            // Clipping to the dialog's size keeps the white fill from covering the whole screen.
            canvas.clipRect(0, 0, it.width, it.height)
            canvas.drawColor(android.graphics.Color.WHITE)
            it.draw(canvas)
        }
        // PNG is lossless, so the quality value of 100 has no effect.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Screen texts come before the dialog's, empty ones are dropped, and the output starts
        // with the "--- screen ---" header line.
        println((texts(screen) + dialog?.let(::texts).orEmpty()).filter { it.isNotEmpty() }.joinToString("\n", "--- screen ---\n"))
        server.stop()
    }
}
