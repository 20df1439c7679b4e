/*
 * Defines the app's screens, which all use one layout. ScreenActivity inflates that layout and
 * gives itself to a SidebarController. Each subclass differs only in the secondary flag and in the
 * setup it does after super.onCreate. That call must come first, because it sets the content view
 * and fills the lateinit sidebar field.
 */
package shagerdavalha.com.gambegam.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity

import app.sidebar.SidebarController
import shagerdavalha.com.gambegam12_ensani.R

// Every screen shows the toolbar and the sidebar; a secondary one has the back button and no drawer toggle.
open class ScreenActivity(private val secondary: Boolean) : AppCompatActivity() {
    lateinit var sidebar: SidebarController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sidebar = SidebarController(this)
        sidebar.setupToolbarAndSidebar(secondary, secondary)
    }
}

class MainActivity : ScreenActivity(false) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.toolbar_back_button).visibility = View.GONE
        // Only the main screen asks for a top banner on its own. Other screens keep the banner
        // hidden unless loadTopBanner is called on them.
        sidebar.loadTopBanner("main", null)
    }
}

class BookActivity : ScreenActivity(true)

class BuyActivity : ScreenActivity(true)

class WebViewActivity : ScreenActivity(true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
        findViewById<LinearLayout>(R.id.content_layout)
            .addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        webView.loadUrl(intent.getStringExtra("url").toString())
    }
}
