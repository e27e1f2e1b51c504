/*
 * Data-binding adapters that turn layout attributes into view updates. They load images with Glide
 * from bytes, a file path or a drawable, and set text, visibility, typeface and icons from strings
 * and flags. Every adapter writes the view in both of its cases, so a reused view does not keep a
 * value from an earlier binding.
 */
package com.belverio.downloader.helpers

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.belverio.downloader.R
import java.io.File

@BindingAdapter("imageFromUrl")
fun bindImageFromUrl(imageView: ImageView, imageByteArray: ByteArray?) {
    // Null bytes set the default tab image directly instead of going through Glide.
    if (imageByteArray == null) {
        imageView.setImageResource(R.drawable.show_tab_default)
    } else {
        Glide.with(imageView.context)
            .load(imageByteArray)
            .into(imageView)
    }

}

@BindingAdapter("imageFromFile")
fun bindImageFromFile(imageView: ImageView, filePath: String?) {
    // Unreadable or missing files (and a null path) fall back to the no-image drawable.
    Glide.with(imageView.context)
        .load(filePath?.let { Uri.fromFile(File(it)) })
        .error(R.drawable.video_no_image)
        .into(imageView)
}

@BindingAdapter("imageFromDrawable")
fun bindImageFromDrawable(imageView: ImageView, drawable: Drawable?) {
    // Loads the given drawable, showing the no-image drawable if Glide reports an error.
    Glide.with(imageView.context)
        .load(drawable)
        .error(R.drawable.video_no_image)
        .into(imageView)
}

@BindingAdapter("tabSiteUrl")
fun bindTabSiteUrl(textView: TextView, urlString: String?) {
    // A null URL hides the view; a later non-null value shows it again (views are recycled).
    if (urlString == null) {
        textView.visibility = View.GONE
    } else {
        textView.visibility = View.VISIBLE
        textView.text = urlString
    }
}

@BindingAdapter("isSelected")
fun bindIsSelected(textView: TextView, isSelected: Boolean) {
    if (isSelected) {
        // Bold is derived from the current typeface, so a view that is already bold stays bold.
        textView.setTypeface(textView.typeface, Typeface.BOLD)
    } else {
        // Passing the current (maybe bold, on a recycled row) typeface with NORMAL would keep it bold.
        textView.setTypeface(Typeface.create(textView.typeface, Typeface.NORMAL))
    }
}

@BindingAdapter("isOn")
fun bindIsOn(textView: TextView, isOn: Boolean) {
    // The text comes from the on and off string resources, so it follows the app's locale.
    textView.text = if (isOn) {
        textView.context.getString(R.string.on)
    } else {
        textView.context.getString(R.string.off)
    }
}

@BindingAdapter("isBookmarked")
fun bindIsBookmarked(imageView: ImageView, isBookmarked: Boolean) {
    if (isBookmarked) {
        imageView.setImageResource(R.drawable.home_menu_bookmark)
    } else {
        imageView.setImageResource(R.drawable.home_menu_add_bookmark)
    }
}

@BindingAdapter("isPrivateFolder")
fun bindIsPrivateFolder(textView: TextView, isPrivateFolder: Boolean) {
    if (isPrivateFolder) {
        // The folder strings are parsed as HTML in legacy mode, so any tags in them become styling
        // rather than literal text.
        textView.text = HtmlCompat.fromHtml(textView.context.getString(R.string.private_folder_), HtmlCompat.FROM_HTML_MODE_LEGACY)
    } else {
        textView.text = HtmlCompat.fromHtml(textView.context.getString(R.string.public_folder_), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
