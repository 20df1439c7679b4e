/*
 * Keeps a few settings in the private "buy_shared_pref" file, where each getter returns its
 * default when the key is absent, and reads the device's ANDROID_ID from system settings.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

class UserPreferences(val context: Context) {

    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("buy_shared_pref", Context.MODE_PRIVATE)

    fun getLabelId(): Int = sharedPreferences.getInt("label_id", 0)

    fun getTotalAffiliatePrize(): Int = sharedPreferences.getInt("total_affiliate_prize", 0)

    /**
     * A missing key gives "google", but a stored empty string comes back empty, so callers must
     * handle that case themselves.
     */
    fun getActiveStore(): String = sharedPreferences.getString("active_store", "google").toString()

    fun getDeviceId(): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    fun getIsPaid(): Int = sharedPreferences.getInt("is_paid", 0)

    fun getAdClickCount(): Int = sharedPreferences.getInt("ad_click_count", 0)

    /**
     * apply updates the in-memory values at once and writes the file later, so a getAdClickCount
     * call right after this one already sees the new count.
     */
    fun setAdClickCount(count: Int) = sharedPreferences.edit().putInt("ad_click_count", count).apply()
}
