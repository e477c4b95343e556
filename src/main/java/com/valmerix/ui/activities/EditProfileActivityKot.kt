/*
 * The change_picture button starts ImagePicker, and the system's answer comes back through
 * onActivityResult to the picker, which reports to an ImageCropCallback bound to this screen.
 * ProfileUploadCallback handles the server's answer to an upload: it removes the loading and
 * timeout runnables, closes LoadingDialog, then either decodes selectedFile into profile_picture
 * or shows a toast and logs. The handlers and runnables are fields so that the callback can remove
 * those exact instances from their handlers.
 */
package com.valmerix.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.google.gson.JsonObject
import com.valmerix.R
import com.valmerix.customViews.LoadingDialog
import com.valmerix.util.ImagePicker
import com.valmerix.util.UserCacheManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Changes the profile picture: the picked image is uploaded and then shown.
 */
class EditProfileActivityKot : Activity() {
    var selectedFile: File? = null
    var userCacheManager: UserCacheManager? = null
    var progressHandler: Handler? = Handler(Looper.getMainLooper())
    var progressRunnable: Runnable? = Runnable { LoadingDialog.show(this) }
    var timeoutHandler: Handler? = Handler(Looper.getMainLooper())
    var timeoutRunnable: Runnable? = Runnable {
        LoadingDialog.dismiss()
        Toast.makeText(this, R.string.upload_too_long, Toast.LENGTH_LONG).show()
    }
    private lateinit var imagePicker: ImagePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        userCacheManager = UserCacheManager.getInstance(this)
        // Must be created before the click listener is set and before any result arrives, since
        // onActivityResult uses this lateinit field unconditionally.
        imagePicker = ImagePicker(this, ImageCropCallback(this))
        findViewById<View>(R.id.change_picture).setOnClickListener { imagePicker.start() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker ignores results for other request codes and cancelled picks.
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Ends the wait for the upload, then shows the new picture or tells the user it failed.
     */
    inner class ProfileUploadCallback(private val params: String) : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            // A non-2xx answer takes the failure path, so it too ends the wait, shows the toast
            // and is logged with its HTTP status.
            if (!response.isSuccessful) {
                onFailure(call, IllegalStateException("Upload answered " + response.code()))
                return
            }
            endWait()
            // Reads selectedFile when the answer arrives, so it shows whichever file that field
            // holds once the upload finishes.
            findViewById<ImageView>(R.id.profile_picture).setImageBitmap(BitmapFactory.decodeFile(selectedFile?.path))
        }

        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            endWait()
            Toast.makeText(this@EditProfileActivityKot, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            Log.e("EditProfileActivityKot", "Upload failed for $params", t)
        }

        private fun endWait() {
            // Removing both runnables stops a loading dialog or timeout toast from appearing after
            // the answer has already come.
            progressRunnable?.let { progressHandler?.removeCallbacks(it) }
            timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }
            LoadingDialog.dismiss()
        }
    }
}
