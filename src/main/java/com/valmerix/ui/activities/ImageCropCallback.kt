/*
 * Takes the image the picker returns and uploads it as the profile picture. A file over 2 MB is
 * rejected with a toast. Otherwise the file, API key and token become multipart parts, progress
 * and timeout runnables are scheduled, and the upload is enqueued with the activity's upload
 * callback. Picker errors close the loading dialog and show the message in a dialog.
 */
package com.valmerix.ui.activities

import android.widget.Toast
import com.valmerix.R
import com.valmerix.commondialog.CommonDialog
import com.valmerix.customViews.LoadingDialog
import com.valmerix.util.ImagePicker
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import com.valmerix.retrofit2.RestClient
import java.io.File

class ImageCropCallback(
    private val activity: EditProfileActivityKot
) : ImagePicker.ImagePickerCallback {

    override fun onFilesSelected(files: ArrayList<File>?) {
        // Only the first returned file is used, and it is kept on the activity.
        activity.selectedFile = files?.get(0)

        // Size is checked in KB; uploads are limited to 2 MB
        if ((activity.selectedFile ?: return).length() / 1024 > 2048) {
            Toast.makeText(
                activity,
                "The image size should be less than 2 MB to upload.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Every non-alphanumeric character is stripped from the part's file name, so my photo.jpg
        // is sent as myphotojpg.
        val requestFile =
            activity.selectedFile?.name?.replace("[^a-zA-Z0-9]".toRegex(), "")
                ?.let { fileName ->
                    activity.selectedFile?.asRequestBody(
                        "image/*".toMediaTypeOrNull()
                    )?.let { body ->
                        MultipartBody.Part
                            .createFormData("file", fileName, body)
                    }
                }
        val apiKey = MultipartBody.Part
            .createFormData("apiKey", "YOUR_API_KEY")
        val userToken = activity.userCacheManager
            ?.let { userCacheManager ->
                MultipartBody.Part
                    .createFormData("token", userCacheManager.getToken())
            }
        // Progress runs after 3 s and timeout after 10 s, and each is skipped if its runnable or
        // handler is null.
        activity.progressRunnable?.let { activity.progressHandler?.postDelayed(it, 3000) }
        activity.timeoutRunnable?.let { activity.timeoutHandler?.postDelayed(it, 10000) }
        val call =
            RestClient.getUploadService().uploadProfileImage(
                requestFile,
                apiKey,
                userToken
            )
        // A readable text of the sent fields, handed to the upload callback.
        val params =
            "{" + "token: " + activity.userCacheManager?.getToken() + ", " + "apiKey: " + "YOUR_API_KEY" + "}"
        call.enqueue(activity.ProfileUploadCallback(params))
    }

    override fun onError(message: String?) {
        LoadingDialog.dismiss()
        CommonDialog(activity).show(
            null,
            "Cropping picture failed with error: $message. Please try again",
            activity.getString(R.string.okay),
            false
        ) { }
    }
}
