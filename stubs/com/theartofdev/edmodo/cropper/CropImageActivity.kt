// Stand-in for the image cropper's screen (see CropImage.kt): it shows the picked image and a button
// with the given title; the button crops the largest centred part of the requested aspect ratio,
// fits it inside the requested size, writes it as JPEG to the output uri and returns RESULT_OK.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

class CropImageActivity : Activity() {
    private lateinit var source: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.getParcelableExtra<Uri>("source")!!
        source = contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val done = Button(this)
        done.text = intent.getCharSequenceExtra("title") ?: "Crop"
        done.setOnClickListener { crop() }
        layout.addView(done)
        val preview = ImageView(this)
        preview.setImageBitmap(source)
        layout.addView(preview)
        setContentView(layout)
    }

    private fun crop() {
        val aspectX = intent.getIntExtra("aspectX", source.width)
        val aspectY = intent.getIntExtra("aspectY", source.height)
        var width = source.width
        var height = (width.toLong() * aspectY / aspectX).toInt()
        if (height > source.height) {
            height = source.height
            width = (height.toLong() * aspectX / aspectY).toInt()
        }
        var result = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
        val maxWidth = intent.getIntExtra("width", 0)
        val maxHeight = intent.getIntExtra("height", 0)
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            val factor = minOf(maxWidth.toFloat() / width, maxHeight.toFloat() / height)
            result = Bitmap.createScaledBitmap(result, maxOf(1, (width * factor).toInt()), maxOf(1, (height * factor).toInt()), true)
        }
        val output = intent.getParcelableExtra<Uri>("output")!!
        contentResolver.openOutputStream(output)!!.use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(RESULT_OK)
        finish()
    }
}
