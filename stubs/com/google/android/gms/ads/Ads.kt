// Stand-in for the ad SDK (com.google.android.gms.ads), which is not served here and is not
// rebuilt: only the members the app calls. It serves no ads unless a test sets InterstitialAd.fill.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

/** A blank banner: it takes the request and shows nothing. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = fill
    }

    /** Shows the ad and, as a person closing it would, reports it closed. */
    fun show() {
        isLoaded = false
        adListener?.onAdClosed()
    }

    companion object {
        /** Whether a loaded request gets an ad; only tests switch it on. */
        var fill = false
    }
}
