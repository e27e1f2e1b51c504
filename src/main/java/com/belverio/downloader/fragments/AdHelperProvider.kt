/*
 * Invoking this object returns AdHelper.getInstance(), so it works as a supplier.
 */
package com.belverio.downloader.fragments

import com.belverio.downloader.helpers.AdHelper

internal object AdHelperProvider : () -> AdHelper {
    override fun invoke() = AdHelper.getInstance()
}
