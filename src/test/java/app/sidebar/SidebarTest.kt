/*
 * Drives the screens and SidebarController under Robolectric, running each activity through its
 * lifecycle. The tests check views, started intents, dialogs and stored preferences. The top-level
 * helpers read the same preference file as the app, start activities, tap views and read what the
 * last tap launched. Preferences are written with commit before an activity starts, so the
 * controller reads them during setup. Tests that use the network start AdServer and call idleUntil
 * to run the main looper while Volley works on its own threads.
 */
package app.sidebar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.volley.NetworkDispatcher
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import app.prefs.UserPreferences
import shagerdavalha.com.gambegam.activities.BookActivity
import shagerdavalha.com.gambegam.activities.BuyActivity
import shagerdavalha.com.gambegam.activities.MainActivity
import shagerdavalha.com.gambegam.activities.ScreenActivity
import shagerdavalha.com.gambegam.activities.WebViewActivity
import shagerdavalha.com.gambegam12_ensani.R
import stubs.AdServer

/**
 * Uses the same file name and mode as UserPreferences, so values put here are the ones the app's
 * getters read.
 */
fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("buy_shared_pref", Context.MODE_PRIVATE)

/**
 * setup runs create, start, postCreate, resume and visible, so the sidebar and the other onCreate
 * work are done by the time it returns.
 */
fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

/**
 * Works only for ScreenActivity subclasses; any other activity fails the cast.
 */
val Activity.sidebar: SidebarController get() = (this as ScreenActivity).sidebar

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

fun Activity.visibility(id: Int) = findViewById<View>(id).visibility

/**
 * nextStartedActivity removes the intent it returns, so successive calls step through the started
 * activities in order.
 */
fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

fun Activity.startedClass() = started().component!!.className

// The link that an ACTION_VIEW opens, straight or through the chooser.
fun Activity.openedLink(): String {
    // Uses up one started intent, so call it only once per tap.
    val intent = started()
    return (if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else intent).dataString!!
}

// Runs what background work posted to the main looper until the condition holds or the time is up.
fun idleUntil(millis: Long = 10_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        // idleFor moves the paused main looper's clock on by 20 ms and runs the tasks due by then,
        // which is where Volley's responses get delivered. The sleep then gives the network
        // threads real time to work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return true
        Thread.sleep(20)
    }
    // Returns false on timeout, so callers either assert on the result or, with a condition that
    // is always false, use it as a fixed wait.
    return false
}

@RunWith(RobolectricTestRunner::class)
class SidebarTest {

    @Test
    fun mainActivityStartsWithToolbarAndSidebar() {
        val activity = start(MainActivity::class.java)
        // With the title display flag cleared, the toolbar shows no activity title.
        assertEquals(0, activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_SHOW_TITLE)
        assertEquals(View.VISIBLE, activity.visibility(R.id.sidebar_home))
        assertEquals(View.GONE, activity.visibility(R.id.sidebar_about_us))
    }

    @Test
    fun headerShowsCreditAndOpensAffiliateDialog() {
        // The three amounts are zero, exactly one thousand and a multiple of a thousand. Each one
        // expects a different written form, so the header formats the amount rather than printing
        // the number.
        for ((prize, text) in listOf(0 to "صفر تومان", 1000 to "هزار تومان", 5000 to "5 هزار تومان")) {
            // Committed before start so that the new activity's sidebar reads it when it fills the
            // header.
            prefs().edit().putInt("total_affiliate_prize", prize).commit()
            val activity = start(MainActivity::class.java)
            assertEquals("اعتبار شما : $text", activity.findViewById<TextView>(R.id.nav_header_affiliate_text).text)
            activity.tap(R.id.nav_header_affiliate_text)
            // Finding dialogLink in the latest dialog is how the test knows the affiliate dialog
            // opened.
            assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogLink) != null)
        }
    }

    @Test
    fun homeIsActiveOnMainAndReturnsToMainElsewhere() {
        val main = start(MainActivity::class.java)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opens without animation; idleUntil still runs the posted layout work until the drawer
        // reports open.
        drawer.openDrawer(Gravity.START, false)
        idleUntil { drawer.isDrawerOpen(Gravity.START) }
        main.tap(R.id.sidebar_home) // Robolectric draws no frames: computeScroll moves the drawer as one would
        assertTrue(idleUntil { drawer.computeScroll(); !drawer.isDrawerOpen(Gravity.START) })
        // On the main screen, home is marked by a ColorDrawable background in sidebar_active. Any
        // other kind of background makes the cast fail the test.
        assertEquals(ContextCompat.getColor(main, R.color.sidebar_active),
            (main.findViewById<View>(R.id.sidebar_home).background as ColorDrawable).color)

        val buy = start(BuyActivity::class.java)
        buy.tap(R.id.sidebar_home)
        val intent = buy.started()
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // These two flags exactly, with no others: an existing MainActivity lower in the stack is
        // brought to the front and reused instead of a new one being stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
    }

    @Test
    fun linkItemsOpenTheirLinks() {
        val activity = start(MainActivity::class.java)
        // The rate link contains the package name, so it follows the applicationId of the build
        // under test.
        for ((id, link) in listOf(R.id.sidebar_our_apps to "https://publisher.example/apps",
            R.id.sidebar_rate to "https://cafebazaar.ir/app/${activity.packageName}",
            R.id.sidebar_insta to "https://www.instagram.com/example_account/",
            R.id.sidebar_channel to "https://t.me/example_channel")) {
            activity.tap(id)
            assertEquals(link, activity.openedLink())
        }
        // Under default preferences no site is saved, and the site item stays hidden.
        assertEquals(View.GONE, activity.visibility(R.id.sidebar_site))
    }

    @Test
    fun openLinkGivesTheLinkToAnAppThatResolvesIt() {
        val activity = start(MainActivity::class.java)
        val link = "https://t.me/example_channel"
        // With an app registered for this exact VIEW intent, the started intent is the VIEW intent
        // itself, not a chooser around it.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser)
        activity.tap(R.id.sidebar_channel)
        val intent = activity.started()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(link, intent.dataString)
    }

    @Test
    fun myketHidesChannelsAndSavedSiteShowsAndOpens() {
        // Both keys are committed together before start, because item visibility is decided when
        // the sidebar is set up.
        prefs().edit().putString("active_store", "myket").putString("site", "https://site.example/").commit()
        val activity = start(MainActivity::class.java)
        assertEquals(View.GONE, activity.visibility(R.id.sidebar_channel))
        assertEquals(View.GONE, activity.visibility(R.id.sidebar_special_channel))
        activity.tap(R.id.sidebar_site)
        assertEquals("https://site.example/", activity.openedLink())
    }

    @Test
    fun translateOpensWebViewWithTheUrl() {
        val main = start(MainActivity::class.java)
        main.tap(R.id.sidebar_translate)
        val intent = main.started()
        // Replays the intent from the sidebar into a real WebViewActivity, so both ends must agree
        // on the url extra.
        val layout = start(WebViewActivity::class.java, intent).findViewById<LinearLayout>(R.id.content_layout)
        // The WebView is added to content_layout last, so it is the final child.
        val webView = layout.getChildAt(layout.childCount - 1) as WebView
        assertEquals(intent.getStringExtra("url"), shadowOf(webView).lastLoadedUrl)
        // Robolectric's WebView fetches nothing; these lines check only the address that was
        // requested.
        assertTrue(webView.url!!.startsWith("https://translate.google.com/"))
    }

    @Test
    fun buyItemOpensBuyAndOpenBookGivesPaidAccess() {
        val activity = start(MainActivity::class.java)
        activity.tap(R.id.sidebar_buy)
        assertEquals(BuyActivity::class.java.name, activity.startedClass())
        // openBook is called directly rather than through a view. Its intent carries paid_access
        // as the string "1", not as an Int.
        activity.sidebar.openBook()
        val book = activity.started()
        assertEquals(BookActivity::class.java.name, book.component!!.className)
        assertEquals("1", book.getStringExtra("paid_access"))
    }

    @Test
    fun supportDialogButtonsOpenTheirLinksAndCloseDismisses() {
        val activity = start(MainActivity::class.java)
        activity.tap(R.id.sidebar_support)
        val dialog = ShadowDialog.getLatestDialog()
        // Each link ends in ?text= with nothing after it, which is the form openWhatsapp and
        // openTelegram give for an empty message. The third link has no text parameter at all.
        for ((id, link) in listOf(R.id.dialogButtonOK to "https://wa.me/980000000000?text=",
            R.id.dialogButtonTelegram to "https://t.me/example_admin?text=",
            R.id.dialogButtonEitaa to "https://eitaa.com/example_admin")) {
            dialog.findViewById<View>(id).performClick()
            assertEquals(link, activity.openedLink())
        }
        dialog.findViewById<View>(R.id.dialogClose).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun affiliateDialogShowsRefCodeSharesItOpensBuyAndCloses() {
        prefs().edit().putString("ref_code", "AB12").commit()
        val activity = start(MainActivity::class.java)
        activity.tap(R.id.sidebar_affiliate)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("کد معرف شما : AB12", dialog.findViewById<TextView>(R.id.dialogTextBold).text)
        dialog.findViewById<View>(R.id.dialogButtonOK).performClick()
        // Sharing goes through a chooser. The text is read from the inner intent and only has to
        // contain the code.
        val shared = activity.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("AB12"))
        dialog.findViewById<View>(R.id.dialogLink).performClick()
        assertEquals(BuyActivity::class.java.name, activity.startedClass())
        dialog.findViewById<View>(R.id.dialogClose).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backButtonClosesSecondaryScreen() {
        val buy = start(BuyActivity::class.java)
        // Tapping finishes this screen rather than starting another one.
        buy.tap(R.id.toolbar_back_button)
        assertTrue(buy.isFinishing)
    }

    @Test
    fun shareAppFillsShareTextWithOrWithoutRefCode() {
        // The same ref code is stored for both runs, so only shareApp's argument decides whether
        // the code goes into the text.
        prefs().edit().putString("ref_code", "AB12").commit()
        val activity = start(MainActivity::class.java)
        val name = activity.getString(R.string.app_name)
        // These three links fill the share_app format arguments in this order, after the app name.
        // share_app_ref puts the ref code between the name and the links.
        val stores = arrayOf("https://cafebazaar.ir/app/${activity.packageName}", "https://myket.ir/app/${activity.packageName}",
            "https://publisher.example/apps")
        for ((withRef, text) in listOf(false to activity.getString(R.string.share_app, name, *stores),
            true to activity.getString(R.string.share_app_ref, name, "AB12", *stores))) {
            activity.sidebar.shareApp(withRef)
            val chooser = activity.started()
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(text, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    @Test
    fun telegramAndWhatsappPutTheMessageIntoTheLink() {
        val activity = start(MainActivity::class.java)
        // Spaces become %20 here, while the device_name in the URL builders below uses + instead.
        activity.sidebar.openTelegram("salam dost aziz")
        assertEquals("https://t.me/example_admin?text=salam%20dost%20aziz", activity.openedLink())
        activity.sidebar.openWhatsapp("salam dost")
        assertEquals("https://wa.me/980000000000?text=salam%20dost", activity.openedLink())
    }

    @Test
    fun urlBuildersJoinPreferencesDeviceAndStore() {
        // Fixed so that device_name is predictable: "Google" and "Pixel 7" join to Google+Pixel+7.
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 7")
        // test_count 20 and label_id 4 appear unchanged in the URLs. active_store myket becomes
        // store=myket, while real_store stays google.
        prefs().edit().putString("active_store", "myket").putInt("test_count", 20).putInt("label_id", 4).commit()
        val sidebar = start(MainActivity::class.java).sidebar
        val device = "&device_name=Google+Pixel+7"
        val android = "&android=" + Build.VERSION.SDK_INT
        // The base URLs are decoded from the same controller fields the builders use, so only the
        // added path and query are spelled out. Parameter order is part of the expected string, so
        // reordering the parameters in a builder breaks these checks.
        assertEquals(SidebarController.decodeBase64(sidebar.testModUrl) + "/33?count=5&test_count=20&chapter=3" +
            "&practice=2&device_id=d1&v=20" + device + "&store=myket" + android, sidebar.buildTestUrl("d1", "5", "3", "2"))
        // is_buy carries the 0 argument and useCounter carries the 2. This URL has no device_name
        // or android parameter.
        assertEquals(SidebarController.decodeBase64(sidebar.adsShowUrl) + "?v=20&source=src&device_id=d1" +
            "&store=myket&is_buy=0&position=top&useCounter=2", sidebar.buildAdsUrl("src", "d1", 0, "top", 2))
        // label_id comes from the UserPreferences passed in, so it shows the committed 4.
        assertEquals(SidebarController.decodeBase64(sidebar.createPaymentUrl) + "33?device_id=d1&v=20" + device +
            "&store=myket&real_store=google" + android + "&new_gam=1&label_id=4",
            sidebar.buildLabelUrl("d1", UserPreferences(sidebar.activity)))
    }

    @Test
    fun networkIsAvailableOnWifiAndNotWithoutNetwork() {
        val activity = start(MainActivity::class.java)
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wifi transport on the active network counts as available. Clearing all networks leaves
        // no active network, so the check returns false.
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
        assertTrue(activity.sidebar.isNetworkAvailable)
        shadowOf(manager).clearAllNetworks()
        assertFalse(activity.sidebar.isNetworkAvailable)
    }

    @Test
    fun storeHelpers() {
        val sidebar = start(MainActivity::class.java).sidebar
        assertEquals("google", sidebar.savedStore)
        // With nothing saved the result is google. An empty value is replaced by
        // SidebarController.store, and any other value is returned as it is.
        prefs().edit().putString("active_store", "").commit()
        assertEquals(SidebarController.store, sidebar.savedStore)
        prefs().edit().putString("active_store", "bazar").commit()
        assertEquals("bazar", sidebar.savedStore)
        // Stays false even though the saved store reads bazar, so isBazaar does not follow this
        // preference.
        assertFalse(SidebarController.isBazaar)
        assertEquals("full-access16000", SidebarController.fixSku("full-access16000"))
        ShadowBuild.setManufacturer("samsung")
        // The model already begins with the manufacturer, so deviceName keeps only the model and
        // capitalises its first letter: "samsung SM-G991B" becomes "Samsung SM-G991B".
        ShadowBuild.setModel("samsung SM-G991B")
        assertEquals("Samsung SM-G991B", SidebarController.deviceName)
        val metrics = sidebar.activity.resources.displayMetrics
        // The second value is the height: half of heightPixels, truncated by toInt.
        assertEquals((metrics.heightPixels * 0.5).toInt(), sidebar.getDialogSize(0.5).second)
    }

    @Test
    fun mainShowsTheBannerFromTheAdServerAndATapOpensTheLinkAndCounts() {
        // Starts the local HTTP server once per JVM; later calls return early.
        AdServer.start()
        val activity = start(MainActivity::class.java)
        val banner = activity.findViewById<ImageView>(R.id.imgTopBanner)
        // The banner becomes visible only in the image callback, so waiting for both visibility
        // and a drawable proves the bitmap arrived.
        assertTrue(idleUntil { banner.visibility == View.VISIBLE && banner.drawable != null })
        banner.performClick()
        assertEquals("https://example.com/offer", activity.openedLink())
        // One tap adds one count, stored in the same preference file.
        assertEquals(1, UserPreferences(activity).getAdClickCount())
        start(MainActivity::class.java)
        // Volley's default queue starts four network dispatcher threads. Four threads after a
        // second MainActivity means the second start added no new queue.
        assertEquals(4, Thread.getAllStackTraces().keys.count { it is NetworkDispatcher })
    }

    @Test
    fun unknownBannerPositionLeavesTheBannerHidden() {
        AdServer.start()
        // BuyActivity asks for no banner on its own, so the only ads request is the one below.
        val activity = start(BuyActivity::class.java)
        // The count of answers shows when the server has replied. A hidden banner alone proves
        // nothing, since the banner is also hidden before any reply.
        val answered = AdServer.adsAnswered
        activity.sidebar.loadTopBanner("unknown", null)
        assertTrue(idleUntil { AdServer.adsAnswered > answered })
        // A one-second wait with a condition that is never true. It gives any late image request
        // time to show the banner before visibility is checked.
        idleUntil(1000) { false }
        assertEquals(View.GONE, activity.visibility(R.id.imgTopBanner))
    }
}
