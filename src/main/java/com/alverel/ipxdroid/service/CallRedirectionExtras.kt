package com.alverel.ipxdroid.service

/**
 * Intent extra keys used when [IpxCallRedirectionService] launches the redirection chooser.
 */
object CallRedirectionExtras {
    /** The number that was asked to be dialed (already stripped of the `tel:` scheme). */
    const val EXTRA_NUMBER = "ipx.redirect.number"
}
