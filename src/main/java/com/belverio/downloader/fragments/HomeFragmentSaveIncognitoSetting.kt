package com.belverio.downloader.fragments

/**
 * Same persist as saveDesktopModeSetting; a null setting throws.
 */
suspend fun HomeFragment.saveIncognitoSetting() = settingRepo.update(setting!!)
