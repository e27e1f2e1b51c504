/*
 * Lets the user choose where downloads are saved: either a fixed private folder, or a public
 * folder picked with a file-picker library. onCreate binds the layout, gets the SettingViewModel
 * through InjectorUtils, then observes its settings and wires up click handling. Each observed
 * Setting is stored in a field and shown through the checkboxes, the path-picker icon and the path
 * label. Clicks and the picker's result edit that same Setting object and send it back through
 * updateSettings, so they need a Setting to have arrived first.
 */
package com.belverio.downloader

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.belverio.downloader.data.Setting
import com.belverio.downloader.databinding.ActivityDownloadPathChooserBinding
import com.belverio.downloader.objects.InjectorUtils
import com.belverio.downloader.viewmodels.SettingViewModel
import me.rosuh.filepicker.bean.FileItemBeanImpl
import me.rosuh.filepicker.config.AbstractFileFilter
import me.rosuh.filepicker.config.FilePickerManager

class DownloadPathChooserActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Set only by the settings observer, so a click or picker result before the first non-null
     * value would hit an uninitialized lateinit property.
     */
    private lateinit var setting: Setting
    private lateinit var binding: ActivityDownloadPathChooserBinding
    private lateinit var viewModel: SettingViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this, R.layout.activity_download_path_chooser
        )

        val factory = InjectorUtils.provideSettingViewModelFactory(this)
        viewModel = ViewModelProviders.of(this, factory).get(
            SettingViewModel::class.java
        )
        fillData()
        setListener()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10401 is the request code that showDirectoryChooser passes to forResult, so the two
        // values must stay equal.
        if (requestCode == 10401 && resultCode == RESULT_OK) {
            val array =
                FilePickerManager.obtainData()
            // Single choice is enabled, so the first entry is the picked directory. Choosing a
            // public path also turns the private flag off before saving.
            setting.downloadLocation = array[0]
            binding.lblDownloadPath.text = array[0]
            setting.isPrivateFolder = false
            viewModel.updateSettings(setting)
        }

    }

    override fun onClick(view: View?) {

        if (view === binding.imgBack) {
            finish()


        } else if (view === binding.relChoosePath) {
            // The picker opens only while the public box is checked, which matches when
            // imgSelectPath is visible.
            if (binding.checkboxPublicFolder.isChecked()) showDirectoryChooser()
        } else if (view === binding.checkboxPrivateFolder) {
            // clearSelection unchecks both boxes first, so the isChecked test below sees false.
            // This box ends up checked on its own, and private mode is saved with its fixed path.
            clearSelection()
            if (binding.checkboxPrivateFolder.isChecked()) {
                binding.checkboxPrivateFolder.setChecked(false)
            } else {

                binding.checkboxPrivateFolder.setChecked(true)
                setting.privateDownloadLocation = "/storage/emulated/0/DownloaderPro/Downloads/.private"
                setting.isPrivateFolder = true
                viewModel.updateSettings(setting)

            }
        } else if (view === binding.checkboxPublicFolder) {

            // Same sequence as the private box: after clearSelection, this box ends up checked,
            // the path icon is shown and private mode is saved as off.
            clearSelection()
            if (binding.checkboxPublicFolder.isChecked()) {
                binding.checkboxPublicFolder.setChecked(false)
                binding.imgSelectPath.setVisibility(View.GONE)
            } else {
                binding.checkboxPublicFolder.setChecked(true)
                binding.imgSelectPath.setVisibility(View.VISIBLE)
                setting.isPrivateFolder = false
                viewModel.updateSettings(setting)

            }
        }
    }

    private fun fillData() {
        viewModel.settings.observe(this,   Observer
        { setting ->

            // Room gives null until the first-run worker has written the settings row.
            this.setting = setting ?: return@Observer
            // setView dereferences isPrivateFolder with !!, so a row without that flag is stored
            // but not shown.
            if (setting.isPrivateFolder == null) return@Observer
            setView()
        })
    }

    private fun setListener() {
        binding.relChoosePath.setOnClickListener(this)
        binding.imgBack.setOnClickListener(this)

        binding.checkboxPrivateFolder.setOnClickListener(this)
        binding.checkboxPublicFolder.setOnClickListener(this)


    }


    private fun setView() {
        // Exactly one box ends up checked, and the path icon is visible only for the public
        // folder.
        if (setting.isPrivateFolder!!) {
            binding.checkboxPrivateFolder.setChecked(true)
            binding.checkboxPublicFolder.setChecked(false)
        } else {
            binding.checkboxPublicFolder.setChecked(true)
            binding.checkboxPrivateFolder.setChecked(false)
        }
        if (!setting.isPrivateFolder!!) binding.imgSelectPath.visibility =
            View.VISIBLE else binding.imgSelectPath.visibility = View.GONE
        // The label always shows downloadLocation, not privateDownloadLocation, even when private
        // mode is on.
        binding.lblDownloadPath.setText(setting.downloadLocation)
    }

    private fun clearSelection() {
        binding.checkboxPrivateFolder.setChecked(false)
        binding.checkboxPublicFolder.setChecked(false)

    }

    private fun showDirectoryChooser() {
        // Only directories are listed so a download folder can be picked
        FilePickerManager.from(this)
            .enableSingleChoice().filter(object :
                    AbstractFileFilter() {
                    // Returns a new list holding only the entries whose isDir is true.
                    // skipDirWhenSelect(false) lets those directories be returned as the
                    // selection.
                    override fun doFilter(listData: ArrayList<FileItemBeanImpl>): java.util.ArrayList<FileItemBeanImpl> {

                        val fileItems = listData.filter {
                            it.isDir
                        }

                        return ArrayList(fileItems)

                    }
                }).skipDirWhenSelect(false)
            .setTheme(R.style.FilePickerThemeReply).forResult(10401)
    }

}
