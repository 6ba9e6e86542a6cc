// Stand-in for the image cropper's option values (see CropImage.kt).
package com.theartofdev.edmodo.cropper

object CropImageView {
    enum class Guidelines { OFF }

    /** RESIZE_INSIDE: the crop is scaled down, keeping its shape, to fit the requested size. */
    enum class RequestSizeOptions { RESIZE_INSIDE }
}
