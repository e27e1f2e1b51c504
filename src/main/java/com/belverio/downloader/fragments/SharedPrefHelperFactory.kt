package com.belverio.downloader.fragments

import com.belverio.downloader.helpers.SharedPrefHelper

/** Creates a new [SharedPrefHelper] on every call. */
object SharedPrefHelperFactory : Function0<SharedPrefHelper> { override fun invoke(): SharedPrefHelper { return SharedPrefHelper() } }
