// Stand-in for AndroidFilePicker (me.rosuh.filepicker), not served here: lists the folders of
// external storage (tap a folder to open it, Back to go up), ticks entries with their boxes and
// returns the ticked paths through FilePickerManager.obtainData() with RESULT_OK on "OK".
package me.rosuh.filepicker

import android.app.Activity
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import me.rosuh.filepicker.bean.FileItemBeanImpl
import me.rosuh.filepicker.config.FilePickerManager
import java.io.File

/**
 * Shows one folder of external storage at a time as check boxes and names, opening a folder on tap
 * and going up on Back until the starting folder. Ticked paths live in checked; OK copies them
 * into FilePickerManager.dataList and finishes with RESULT_OK, or RESULT_CANCELED when none are
 * ticked. The manager's config, read when the activity is built, sets single choice, folder
 * ticking, the filter and theme.
 */
class FilePickerActivity : Activity() {
    private val config = FilePickerManager.config
    private val rootDir: File = Environment.getExternalStorageDirectory()
    private var currentDir: File = rootDir
    private var items: List<FileItemBeanImpl> = emptyList()
    private val checked = mutableListOf<String>()
    private lateinit var lblPath: TextView
    lateinit var listView: ListView

    private val adapter = object : BaseAdapter() {
        override fun getCount() = items.size
        override fun getItem(position: Int) = items[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = items[position]
            val checkBox = CheckBox(this@FilePickerActivity)
            checkBox.isFocusable = false
            checkBox.visibility = if (item.isDir && config.skipDir) View.INVISIBLE else View.VISIBLE
            checkBox.isChecked = item.filePath in checked
            checkBox.setOnClickListener { toggle(item) }
            val name = TextView(this@FilePickerActivity)
            name.text = if (item.isDir) item.fileName + "/" else item.fileName
            return LinearLayout(this@FilePickerActivity).apply {
                setPadding(16, 16, 16, 16)
                addView(checkBox)
                addView(name)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (config.themeId != 0) setTheme(config.themeId)
        super.onCreate(savedInstanceState)
        lblPath = TextView(this)
        val btnOk = Button(this)
        btnOk.text = "OK"
        btnOk.setOnClickListener { finishWithResult() }
        listView = ListView(this)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            val item = items[position]
            if (item.isDir) open(File(item.filePath)) else toggle(item)
        }
        val header = LinearLayout(this)
        header.addView(lblPath, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(btnOk)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(header)
        root.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        open(rootDir)
    }

    override fun onBackPressed() {
        val parent = currentDir.parentFile
        if (currentDir != rootDir && parent != null) open(parent) else super.onBackPressed()
    }

    private fun open(dir: File) {
        currentDir = dir
        lblPath.text = dir.path
        val list = (dir.listFiles() ?: emptyArray()).sortedBy { it.name.lowercase() }
            .map { FileItemBeanImpl(it.name, it.path, it.isDirectory) }
        items = config.fileFilter?.doFilter(ArrayList(list)) ?: list
        adapter.notifyDataSetChanged()
    }

    private fun toggle(item: FileItemBeanImpl) {
        if (item.isDir && config.skipDir) return
        if (!checked.remove(item.filePath)) {
            if (config.singleChoice) checked.clear()
            checked.add(item.filePath)
        }
        adapter.notifyDataSetChanged()
    }

    private fun finishWithResult() {
        FilePickerManager.dataList.clear()
        FilePickerManager.dataList.addAll(checked)
        setResult(if (checked.isEmpty()) RESULT_CANCELED else RESULT_OK)
        finish()
    }
}
