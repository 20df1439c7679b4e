/*
 * Wires one AppCompatActivity's toolbar, navigation drawer and sidebar rows to click handlers that
 * open dialogs, share intents, external links or other activities. It also builds request URLs for
 * the test, ads and label endpoints by decoding Base64 endpoint strings and appending device and
 * store query parameters. Banner requests go through a single Volley queue held in the companion
 * object. The store value comes from "active_store" in the "buy_shared_pref" preferences, falling
 * back to the companion's store label, and each URL builder reads it fresh. setupToolbarAndSidebar
 * must run after the activity's content view is set, because it looks up every view by id into
 * non-null types.
 */
package app.sidebar

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.security.ProviderInstaller
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import java.net.URLEncoder

import app.prefs.UserPreferences

import shagerdavalha.com.gambegam.activities.BookActivity
import shagerdavalha.com.gambegam.activities.BuyActivity
import shagerdavalha.com.gambegam.activities.MainActivity
import shagerdavalha.com.gambegam.activities.WebViewActivity
import shagerdavalha.com.gambegam12_ensani.R

/**
 * Holds no mutable state of its own; every member works against the wrapped activity, its
 * application context and SharedPreferences, so one instance per activity is enough.
 */
class SidebarController(val activity: AppCompatActivity) {


    /**
     * Read once at construction and reused in the store and share links built below.
     */
    val packageName: String = activity.applicationContext.packageName
    val bazaarPackageName: String = "com.farsitel.bazaar"
    val myketPackageName:  String = "ir.mservices.market"

    /**
     * Computed on every access, so a change to "active_store" shows up in the next URL built
     * without recreating the controller; an empty stored value falls back to the companion's store
     * label.
     */
    val savedStore: String
    get() {
    val sharedPref =
        activity.applicationContext.getSharedPreferences("buy_shared_pref", Context.MODE_PRIVATE)
    val store = sharedPref.getString("active_store", "google").toString()
    return if (store.isNotEmpty()) store else SidebarController.store
}

// ─── AFFILIATE DIALOG ─────────────────────────────────────────────────────────

fun showAffiliateDialog() {
    val dialog = Dialog(activity, R.style.MyDialog)
    dialog.setCancelable(true)
    // Called before setContentView, because the platform rejects a window feature request once
    // content has been added.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Height is 90% of the screen, and getDialogSize also fixes the width at 90%.
    val size = getDialogSize(0.9)
    dialog.window?.setLayout(size.first, size.second)
    dialog.setContentView(R.layout._affiliate)

    val btnOK    = dialog.findViewById<Button>(R.id.dialogButtonOK)
    val btnClose = dialog.findViewById<ImageView>(R.id.dialogClose)
    val text     = dialog.findViewById<TextView>(R.id.dialogTextBold)
    val link     = dialog.findViewById<TextView>(R.id.dialogLink)

    val sharedPref = activity.applicationContext
        .getSharedPreferences("buy_shared_pref", Context.MODE_PRIVATE)
    // The referral code defaults to an empty string, so the label still renders with just its
    // prefix when no code has been saved.
    text.text = "کد معرف شما : " + sharedPref.getString("ref_code", "").toString()

    // The OK button shares the app with the referral code included, and the link opens the
    // purchase screen; only the close icon dismisses the dialog explicitly.
    btnOK.setOnClickListener { shareApp(true) }
    link.setOnClickListener { openBuy() }
    btnClose.setOnClickListener { dialog.dismiss() }
    dialog.show()
}

// ─── TELEGRAM / WHATSAPP ──────────────────────────────────────────────────────

fun openTelegram(message: String?) {
    // Only spaces are percent-encoded before the text is placed in the query, and a null message
    // yields an empty text parameter.
    val text = message?.replace(" ", "%20") ?: ""
    openLink("https://t.me/example_admin?text=$text")
}

fun openWhatsapp(message: String?) {
    val text = message?.replace(" ", "%20") ?: ""
    openLink("https://wa.me/980000000000?text=$text")
}

// ─── BUILD TEST URL ───────────────────────────────────────────────────────────

fun buildTestUrl(
    deviceId: String, testCount: String, chapter: String,
    practice: String
): String {
    val sharedPref = activity.applicationContext
        .getSharedPreferences("buy_shared_pref", Context.MODE_PRIVATE)
    // The endpoint is stored Base64-encoded and decoded on each call; "/33" is then appended as a
    // path segment before the query.
    val url = decodeBase64(testModUrl)
    // Only device_name is URL-encoded, since model names can contain spaces; test_count comes from
    // preferences with a default of 12 when it was never saved.
    return url +
            "/33?count=$testCount" +
            "&test_count=${sharedPref.getInt("test_count", 12)}" +
            "&chapter=$chapter&practice=$practice" +
            "&device_id=$deviceId&v=20" +
            "&device_name=" + URLEncoder.encode(deviceName, "utf-8") +
            "&store=" + savedStore +
            "&android=" + Build.VERSION.SDK_INT
}

/**
 * useCounter and isPaid are passed through as integers; source is the package name when called
 * from loadTopBanner.
 */
fun buildAdsUrl(
    source: String, deviceId: String, isPaid: Int,
    position: String, useCounter: Int
): String =
    decodeBase64(adsShowUrl) +
            "?v=20&source=$source&device_id=$deviceId" +
            "&store=$savedStore&is_buy=$isPaid&position=$position" +
            "&useCounter=$useCounter"

fun buildLabelUrl(deviceId: String, appPrefs: UserPreferences): String {
    val url = decodeBase64(createPaymentUrl)
    val deviceName = URLEncoder.encode(deviceName, "utf-8")
    // "33" is appended with no leading slash here, unlike buildTestUrl. "store" is the saved
    // preference value, while "real_store" is the companion's label.
    return url + "33?device_id=$deviceId&v=20" +
            "&device_name=$deviceName" +
            "&store=$savedStore" +
            "&real_store=" + store +
            "&android=" + Build.VERSION.SDK_INT +
            "&new_gam=1&label_id=${appPrefs.getLabelId()}"
}

/**
 * These endpoint getters return Base64 text that is only usable after decodeBase64.
 */
val createPaymentUrl: String
get() = "aHR0cDovL2FwaS5pd2VicHJvLmlyL2FwaS9wYXkvY3JlYXRlLw"

val checkPaymentUrl: String
    get() = "aHR0cDovL2FwaS5pd2VicHJvLmlyL2FwaS9wYXkvY2hlY2sv"

val versionUrl: String
    get() = "aHR0cDovL2FwaS5pd2VicHJvLmlyL2FwaS9hcHAvdmVyc2lvbi8"

val orderCreateUrl: String
    get() = "aHR0cDovL2FwaS5pd2VicHJvLmlyL2FwaS9wYXkvb3JkZXIvY3JlYXRl"

val testModUrl: String
    get() = "aHR0cDovL2FwaS5pd2VicHJvLmlyL2FwaS9nYW1iZWdhbS90ZXN0LW1vZA"

val signupUrl: String
    get() = "aHR0cDovL2FwaS5pd2VicHJvLmlyL2FwaS9nYW1iZWdhbS9zaWdudXA"

val reportSendUrl: String
    get() = "aHR0cDovL2FwaS5pd2VicHJvLmlyL2FwaS9nYW1iZWdhbS9yZXBvcnQvc2VuZA"

val videosUrl: String
    get() = "aHR0cDovL2FwaS5pd2VicHJvLmlyL2FwaS9zaGFnZXJkYXZhbGhhL3ZpZGVvcw"

val adsShowUrl: String
    get() = "aHR0cDovL2FwaS5pd2VicHJvLmlyL2Fkcy9zaG93"

// ─── TOOLBAR / SIDEBAR HEADER ─────────────────────────────────────────────────

fun setupToolbarAndSidebar(hideDrawerToggle: Boolean, showBackButton: Boolean) {
    val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
    // The toolbar becomes the support action bar, and the title is hidden so only the toolbar's
    // own layout shows.
    activity.setSupportActionBar(toolbar)
    activity.supportActionBar?.setDisplayShowTitleEnabled(false)

    val navigationView = activity.findViewById<NavigationView>(R.id.nav_view)
    // Returning true marks any selected menu item as handled; row clicks are wired to individual
    // views below instead.
    navigationView.setNavigationItemSelectedListener { true }
    // The hamburger toggle is attached only when the drawer toggle is not hidden, and syncState
    // aligns its icon with the drawer's current open or closed state.
    if (!hideDrawerToggle) {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            activity, drawer, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
    }
    val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
    val appPrefs = UserPreferences(activity.applicationContext)

    // Update affiliate header text
    val headerView = navigationView.getHeaderView(0)
        val affiliateText = headerView.findViewById<TextView>(R.id.nav_header_affiliate_text)
        affiliateText.text = when {
            // The prize is read in thousands for display. For example, 2500 becomes 2.5 and prints
            // "2.5", while 3000 becomes 3.0 and the ".0" suffix is removed, so it prints "3".
            appPrefs.getTotalAffiliatePrize() == 1000 ->
                "اعتبار شما : هزار تومان"
            appPrefs.getTotalAffiliatePrize() == 0 ->
                "اعتبار شما : صفر تومان"
            else -> {
                val display = (appPrefs.getTotalAffiliatePrize() / 1000.0).toString().removeSuffix(".0")
                "اعتبار شما : ${display} هزار تومان"
            }
        }
        affiliateText.setOnClickListener { showAffiliateDialog() }

        val homeBtn = activity.findViewById<LinearLayout>(R.id.sidebar_home)
        val homeListener: View.OnClickListener
        // The activity is matched by simple class name. On MainActivity the home row is
        // highlighted and only closes the drawer, so no second copy is launched.
        if (activity::class.java.simpleName == "MainActivity") {
            homeBtn.setBackgroundColor(ContextCompat.getColor(activity, R.color.sidebar_active))
            homeListener = View.OnClickListener { drawerLayout.closeDrawers() }
            } else {
                // Standard navigation: back to MainActivity, clearing back stack
                homeListener = View.OnClickListener {
                    drawerLayout.closeDrawers()
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and
                    // finishes the activities above it, instead of stacking a new instance.
                    activity.startActivity(
                        Intent(activity, MainActivity::class.java)
                            .addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            )
                    )
                }
            }
            homeBtn.setOnClickListener(homeListener)

            // About us
            val btnAbout = activity.findViewById<LinearLayout>(R.id.sidebar_about_us)
            // The about-us row becomes visible only under this store condition; otherwise its
            // visibility stays as set in the layout and it gets no click handler.
            if (isBazaar || "google" == "myket") {
                btnAbout.visibility = View.VISIBLE
                btnAbout.setOnClickListener {
                    drawerLayout.closeDrawers()
                    showSupportDialog()
                }
            }

            // Our apps
            activity.findViewById<LinearLayout>(R.id.sidebar_our_apps).setOnClickListener {
                openLink("https://publisher.example/apps")
            }

            // Translate
            activity.findViewById<LinearLayout>(R.id.sidebar_translate)
            .setOnClickListener { openTranslate() }

            // Share app
            activity.findViewById<LinearLayout>(R.id.sidebar_share_app)
                .setOnClickListener { shareApp(true) }

            // Rate
            activity.findViewById<LinearLayout>(R.id.sidebar_rate).setOnClickListener {
                openLink("https://cafebazaar.ir/app/$packageName")
            }

            // Buy
            activity.findViewById<LinearLayout>(R.id.sidebar_buy).setOnClickListener { openBuy() }

            // Support
            activity.findViewById<LinearLayout>(R.id.sidebar_support)
            .setOnClickListener { showSupportDialog() }

            // Instagram
            activity.findViewById<LinearLayout>(R.id.sidebar_insta)
                .setOnClickListener { openLink("https://www.instagram.com/example_account/") }

            // Channel
            val btnChannel = activity.findViewById<LinearLayout>(R.id.sidebar_channel)
            // For the "myket" store the channel row is hidden, though its click handler is still
            // attached.
            if (appPrefs.getActiveStore() == "myket") btnChannel.visibility = View.GONE
            btnChannel.setOnClickListener {
            openLink("https://t.me/example_channel")
        }

        // Special channel
        val btnSpecialChannel =
            activity.findViewById<LinearLayout>(R.id.sidebar_special_channel)
        if (appPrefs.getActiveStore() == "myket") btnSpecialChannel.visibility = View.GONE

        // Affiliate
        activity.findViewById<LinearLayout>(R.id.sidebar_affiliate).setOnClickListener {
            showAffiliateDialog()
        }

        // Customer site
        val btnSite = activity.findViewById<LinearLayout>(R.id.sidebar_site)
        // The row is shown only when a non-empty "site" value exists. The click re-reads the
        // preference, so it opens the value saved at click time.
        val savedSite = appPrefs.sharedPreferences.getString("site", "").toString()
        if (savedSite.isEmpty()) {
            btnSite.visibility = View.GONE
        } else {
            btnSite.visibility = View.VISIBLE
            btnSite.setOnClickListener {
                openLink(appPrefs.sharedPreferences.getString("site", "").toString())
            }
        }

        // Back button
        if (showBackButton) {
            // Only the click handler is set here; the back button's visibility is left to the
            // layout.
            activity.findViewById<Button>(R.id.toolbar_back_button)
                .setOnClickListener {
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }
}

// ─── DIALOG SIZE HELPER ───────────────────────────────────────────────────────

fun getDialogSize(ratio: Double): Pair<Int, Int> {
    // The width always uses 0.9 and the ratio only scales the height. For example, on a 1080×2340
    // screen a ratio of 0.8 gives 972×1872.
    val displayMetrics = activity.resources.displayMetrics
    val width = (displayMetrics.widthPixels * 0.9).toInt()
    val height = (displayMetrics.heightPixels * ratio).toInt()
    return Pair(width, height)
}

// ─── LOAD TOP BANNER ──────────────────────────────────────────────────────────

fun loadTopBanner(positionCode: String, button: ImageView?) {
    val prefs = UserPreferences(activity.applicationContext)
    val imageView = activity.findViewById<ImageView>(R.id.imgTopBanner)
    // The ads query carries the package name as the source, plus the stored device id, paid flag,
    // position code and ad click count.
    val url = buildAdsUrl(
        activity.applicationContext.packageName,
        prefs.getDeviceId().toString(),
        prefs.getIsPaid(),
        positionCode,
        prefs.getAdClickCount()
    )
    // The error listener is empty, so a failed banner request leaves the banner view unchanged.
    // The cache is not cleared for this request.
    addToRequestQueue(
        JsonObjectRequest(
            Request.Method.GET, url, null,
            BannerImageCallback(button, imageView, activity.applicationContext),
            Response.ErrorListener { }),
        false
    )
}

// ─── NETWORK CHECK ────────────────────────────────────────────────────────────

val isNetworkAvailable: Boolean
get() {
    val connectivityManager =
        activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // From API 23 the active network's capabilities are checked. Only a cellular, Wi-Fi or
    // Ethernet transport counts as available, and a null capabilities object yields false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Log.i("SplashActivity_1", "> m")
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            ) {
                return true
            }
        }
    } else {
        // Before API 23 the older NetworkInfo connection flag is used; with no active network the
        // result is false.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            return true
        }
    }
    return false
}

// ─── VOLLEY QUEUE ─────────────────────────────────────────────────────────────

fun addToRequestQueue(request: JsonObjectRequest, clearCache: Boolean) {
    // On API 19 and below this updates the security provider through Play services so TLS requests
    // can work, and any failure is swallowed.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
        try {
            ProviderInstaller.installIfNeeded(activity.applicationContext)
        } catch (e: Exception) {
        }
    }
    // Each attempt times out after 7000 ms, with up to 3 retries. A backoff multiplier of 1.0
    // keeps every retry at the same 7 s timeout.
    request.retryPolicy = DefaultRetryPolicy(7000, 3, 1.0f)
    val queue = requestQueue(activity.applicationContext)
    queue.add(request)
    // The cache is cleared after the request is queued, so the clearCache flag affects the whole
    // shared queue, not just this request.
    if (clearCache) {
        queue.cache.clear()
    }
}

// ─── SHARE APP ────────────────────────────────────────────────────────────────

fun shareApp(withRefCode: Boolean) {
    try {
        Firebase.analytics.logEvent("share", null)
        val sharedPref = activity.applicationContext
            .getSharedPreferences("buy_shared_pref", Context.MODE_PRIVATE)
        // The share text is formatted from a string resource with the app name and three store or
        // publisher links. The referral variant below replaces it and inserts the saved ref code
        // after the app name.
        var shareText = activity.getString(
            R.string.share_app, activity.getString(R.string.app_name),
            "https://cafebazaar.ir/app/$packageName", "https://myket.ir/app/$packageName",
            "https://publisher.example/apps"
        )
        if (withRefCode) {
            shareText = activity.getString(
                R.string.share_app_ref, activity.getString(R.string.app_name),
                sharedPref.getString("ref_code", "").toString(), "https://cafebazaar.ir/app/$packageName",
                "https://myket.ir/app/$packageName", "https://publisher.example/apps"
            )
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "\u06cc\u06a9 \u0628\u0631\u0646\u0627\u0645\u0647 \u0639\u0627\u0644\u06cc")
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        activity.startActivity(Intent.createChooser(intent, "Share"))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

// ─── NAVIGATION ───────────────────────────────────────────────────────────────

fun openBook() {
    val intent = Intent(activity.applicationContext, BookActivity::class.java)
    // The book screen receives "paid_access" as the string "1".
    intent.putExtra("paid_access", "1")
    activity.startActivity(intent)
    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
}

fun openBuy() {
    // A failure to start the purchase activity is caught and ignored, so the click does nothing
    // visible.
    try {
        activity.startActivity(Intent(activity.applicationContext, BuyActivity::class.java))
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    } catch (e: Exception) {
    }
}

fun openTranslate() {
    val intent = Intent(activity, WebViewActivity::class.java)
    intent.putExtra("url", "https://translate.google.com/?sl=auto&tl=fa&op=translate&hl=fa")
    activity.startActivity(intent)
    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
}

fun openLink(link: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse(link)
        // When an app resolves the link it opens directly with NEW_TASK.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            // No app handles the link directly, let the user choose one
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // Assigning flags replaces NEW_TASK with the read-URI grant before the chooser is
            // shown.
            activity.startActivity(
                Intent.createChooser(intent, "\u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f")
            )
        }
    } catch (e: ActivityNotFoundException) {
        // A long toast is shown when no activity can handle the intent at all.
        Toast.makeText(
            activity,
            "\u06cc\u06a9 \u0645\u0631\u0648\u0631\u06af\u0631 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u062b\u0644 \u06a9\u0631\u0648\u0645 \u062f\u0631 \u06af\u0648\u0634\u06cc \u062e\u0648\u062f \u0646\u0635\u0628 \u06a9\u0646\u06cc\u062f!",
            Toast.LENGTH_LONG
        ).show()
    }
}

// ─── SUPPORT DIALOG ───────────────────────────────────────────────────────────

fun showSupportDialog() {
    val dialog = Dialog(activity, R.style.MyDialog)
    dialog.setCancelable(true)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // The support dialog is 80% of the screen height, compared with 90% for the affiliate dialog.
    val size = getDialogSize(0.8)
    dialog.window?.setLayout(size.first, size.second)
    dialog.setContentView(R.layout._dialog)

    val btnOK       = dialog.findViewById<Button>(R.id.dialogButtonOK)
    val btnTelegram = dialog.findViewById<Button>(R.id.dialogButtonTelegram)
    val btnEitaa    = dialog.findViewById<Button>(R.id.dialogButtonEitaa)
    val btnClose    = dialog.findViewById<ImageView>(R.id.dialogClose)

    btnEitaa.setOnClickListener { openLink("https://eitaa.com/example_admin") }
    // The OK button opens WhatsApp and the Telegram button opens Telegram, both with an empty
    // prefilled message.
    btnOK.setOnClickListener { openWhatsapp(null) }
    btnTelegram.setOnClickListener { openTelegram(null) }
    btnClose.setOnClickListener { dialog.dismiss() }
    dialog.show()
}

companion object {

    // One queue for the app: each queue starts dispatcher threads that never stop
    private var sharedQueue: RequestQueue? = null

    /**
     * The queue is created lazily from the application context and cached in sharedQueue, so later
     * calls reuse it and it does not hold a reference to an activity.
     */
    @JvmStatic
    fun requestQueue(context: Context): RequestQueue =
        sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }

    /**
     * Maps the build's store to the label sent as "real_store"; when no earlier branch matches,
     * the result is "google".
     */
    @JvmStatic
    val store: String
    get() = if (isBazaar) "bazar" else if ("google" == "myket") "myket" else if ("google" == "googlePlay") "googlePlay" else "google"

    /**
     * Rewrites only "full-access16000" to "full-access_16000" when the literal identifiers compare
     * equal; any other SKU passes through unchanged.
     */
    @JvmStatic
    fun fixSku(sku: String): String =
        if ("gambegam12ensaniGoogle" == "gambegam4Bazar" && sku == "full-access16000") {
            "full-access_16000"
        } else {
            sku
        }

    @JvmStatic
    val isBazaar: Boolean
        get() = "google" == "bazar"

    @JvmStatic
    val deviceName: String
    get() {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The model alone is used when it already begins with the manufacturer. For example,
        // manufacturer "acme" with model "acme x1" gives "Acme X1", while model "X1" gives "Acme
        // X1" by joining the two.
        return if (model.startsWith(manufacturer)) {
            toTitleCase(model)
        } else toTitleCase(manufacturer) + " " + model
    }

    // Upper-cases the first letter of every word
    @JvmStatic
    fun toTitleCase(text: String): String {
        if (TextUtils.isEmpty(text)) {
            return text
        }
        // Capitalization is pending at the start and after each whitespace character, and it is
        // consumed only by a letter. So "9pro max" becomes "9Pro Max", because the digit does not
        // clear the pending flag.
        var result = ""
        var capitalizeNext = true
        for (c in text.toCharArray()) {
            if (capitalizeNext && Character.isLetter(c)) {
                result += Character.toUpperCase(c)
                capitalizeNext = false
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                result += c
            }
        }
        return result
    }

    /**
     * Decodes with Android's DEFAULT flags and reads the bytes as UTF-8. Malformed Base64 makes
     * the platform decoder throw IllegalArgumentException.
     */
    @JvmStatic
    fun decodeBase64(encoded: String): String =
        String(Base64.decode(encoded, Base64.DEFAULT), Charsets.UTF_8)

}
}
