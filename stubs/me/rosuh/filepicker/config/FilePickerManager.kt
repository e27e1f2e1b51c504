// Stand-in for AndroidFilePicker (me.rosuh.filepicker), not served here: the picker's entry point.
// from(activity) gives a builder; forResult starts FilePickerActivity, whose chosen paths are read
// back with obtainData() in onActivityResult.
package me.rosuh.filepicker.config

import android.app.Activity
import android.content.Intent
import me.rosuh.filepicker.FilePickerActivity

object FilePickerManager {
    internal var config = FilePickerConfig(null)
    internal val dataList = mutableListOf<String>()

    fun from(activity: Activity): FilePickerConfig = FilePickerConfig(activity).also { config = it; dataList.clear() }

    fun obtainData(): MutableList<String> = ArrayList(dataList)
}

class FilePickerConfig(private val activity: Activity?) {
    internal var singleChoice = false
    internal var skipDir = true
    internal var fileFilter: AbstractFileFilter? = null
    internal var themeId = 0

    fun enableSingleChoice() = apply { singleChoice = true }
    fun filter(fileFilter: AbstractFileFilter) = apply { this.fileFilter = fileFilter }
    fun skipDirWhenSelect(isSkip: Boolean) = apply { skipDir = isSkip }
    fun setTheme(themeId: Int) = apply { this.themeId = themeId }

    fun forResult(requestCode: Int) {
        activity!!.startActivityForResult(Intent(activity, FilePickerActivity::class.java), requestCode)
    }
}
