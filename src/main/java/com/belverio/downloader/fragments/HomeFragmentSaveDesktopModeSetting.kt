/*
 * Saves the fragment's current setting through settingRepo; throws if setting is null.
 */
package com.belverio.downloader.fragments

suspend fun HomeFragment.saveDesktopModeSetting() = settingRepo.update(setting!!)
