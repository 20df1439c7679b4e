/*
 * Handles the JSON answer for the top banner. The image is fetched through the Volley queue that
 * SidebarController shares. The banner and its optional close button become visible only when the
 * bitmap arrives, while the click listeners are attached straight away.
 */
package app.sidebar

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.android.volley.Response
import com.android.volley.toolbox.ImageRequest
import org.json.JSONObject

import app.prefs.UserPreferences

// Shows the ad server's answer ("image", "link") as the top banner; an answer without an image leaves it hidden.
class BannerImageCallback(
    val button: ImageView?,
    val imageView: ImageView,
    val context: Context
) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        val image = response.optString("image")
        // optString returns an empty string for a missing key, so no request is made and no
        // listener is attached.
        if (image.isEmpty()) return
        val link = response.optString("link")
        SidebarController.requestQueue(context).add(
            ImageRequest(image, { bitmap ->
                imageView.setImageBitmap(bitmap)
                imageView.visibility = View.VISIBLE
                button?.visibility = View.VISIBLE
            }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, null)
        )
        imageView.setOnClickListener {
            val prefs = UserPreferences(context)
            prefs.setAdClickCount(prefs.getAdClickCount() + 1)
            // The NEW_TASK flag lets this start work when the context is not an activity.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        button?.setOnClickListener {
            imageView.visibility = View.GONE
            button.visibility = View.GONE
        }
    }
}
