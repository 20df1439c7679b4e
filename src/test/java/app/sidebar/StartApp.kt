package app.sidebar

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import shagerdavalha.com.gambegam.activities.MainActivity
import shagerdavalha.com.gambegam12_ensani.R
import stubs.AdServer

// Starts the app in its host, Robolectric, with the ad server stand-in, and writes what a person sees
// to target/main-screen.png and target/drawer-open.png. Not a test: mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        AdServer.start()
        val activity = start(MainActivity::class.java)
        idleUntil { activity.findViewById<View>(R.id.imgTopBanner).visibility == View.VISIBLE }
        save(activity.window.decorView, "target/main-screen.png")
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START, false)
        idleUntil { true }
        save(activity.window.decorView, "target/drawer-open.png")
    }

    private fun save(view: View, path: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $path")
    }
}
