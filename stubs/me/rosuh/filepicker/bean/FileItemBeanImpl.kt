// Stand-in for AndroidFilePicker (me.rosuh.filepicker), not served here: one listed file or folder.
package me.rosuh.filepicker.bean

class FileItemBeanImpl(val fileName: String, val filePath: String, val isDir: Boolean)
