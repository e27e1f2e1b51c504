package com.belverio.downloader.fragments

/**
 * Same persist as saveSettingOnClick1; a null setting throws.
 */
suspend fun HomeFragment.saveSettingOnClick2() = settingRepo.update(setting!!)
