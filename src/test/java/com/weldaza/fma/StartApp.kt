package com.weldaza.fma

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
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
 * The README's start command (not one of the tests): runs the stub server and the app under
 * Robolectric, launches StaffActivity (-Dstaff=ID [-Dsite=ID] [-Dregion=R]) or else the launcher
 * (optionally -Duri=LINK), saves target/screen.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @Test
    fun start() {
        val server = StubServer().start()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val staff = System.getProperty("staff")
        val activity: Activity = if (staff != null) {
            val intent = Intent(context, StaffActivity::class.java).putExtra("staffId", staff.toLong())
                .putExtra("siteId", System.getProperty("site", "5001")).putExtra("region", System.getProperty("region", "AU"))
            Robolectric.buildActivity(StaffActivity::class.java, intent).setup().get()
        } else {
            val intent = Intent(context, BottomNavigationActivity::class.java).setData(System.getProperty("uri")?.let(Uri::parse))
            Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        }
        var waited = 0
        waitFor { ++waited > 40 }
        val root = ShadowDialog.getLatestDialog()?.window?.decorView ?: activity.window.decorView
        val bitmap = Bitmap.createBitmap(activity.window.decorView.width, activity.window.decorView.height, Bitmap.Config.ARGB_8888)
        activity.window.decorView.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println((texts(activity.window.decorView) + texts(root).takeIf { root != activity.window.decorView }.orEmpty())
            .filter { it.isNotEmpty() }.joinToString("\n", "--- screen ---\n"))
        server.stop()
    }
}
