// Stand-in for the image cropper (com.theartofdev.edmodo:android-image-cropper), which no open
// registry serves: just the members the app calls. Its crop screen (CropImageActivity) really crops.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    /** A chooser of the apps that pick an image. */
    fun getPickImageChooserIntent(context: Context, title: CharSequence, includeDocuments: Boolean, includeCamera: Boolean): Intent {
        return Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), title)
    }

    fun getPickImageResultUri(context: Context, data: Intent?): Uri? = data?.data

    fun activity(uri: Uri?): ActivityBuilder = ActivityBuilder(uri)

    class ActivityBuilder(private val source: Uri?) {
        private val intent = Intent()

        // The stand-in's crop screen draws no guidelines.
        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder = this

        fun setRequestedSize(width: Int, height: Int, options: CropImageView.RequestSizeOptions): ActivityBuilder {
            intent.putExtra("width", width).putExtra("height", height)
            return this
        }

        fun setOutputUri(uri: Uri): ActivityBuilder {
            intent.putExtra("output", uri)
            return this
        }

        fun setAspectRatio(x: Int, y: Int): ActivityBuilder {
            intent.putExtra("aspectX", x).putExtra("aspectY", y)
            return this
        }

        fun setCropMenuCropButtonTitle(title: CharSequence): ActivityBuilder {
            intent.putExtra("title", title)
            return this
        }

        fun start(activity: Activity) {
            intent.setClass(activity, CropImageActivity::class.java).putExtra("source", source)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }
}
