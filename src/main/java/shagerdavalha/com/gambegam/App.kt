/*
 * Initialises Firebase when the process starts, before any activity runs.
 */
package shagerdavalha.com.gambegam

import android.app.Application
import com.google.firebase.FirebaseApp

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }
}
