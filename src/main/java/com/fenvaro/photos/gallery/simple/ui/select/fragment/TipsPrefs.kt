package com.fenvaro.photos.gallery.simple.ui.select.fragment

/**
 * The picker's hints: the animated hint on the album switch shows until the user first opens the
 * album card, then stays off for the rest of the run.
 */
object TipsPrefs {
    var lottieTipEnabled = true
}
