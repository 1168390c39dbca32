// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that is not
// rebuilt here: it lets the app's ad code run. Every request is filled at once with a plain
// placeholder ad whose texts say that it is a stand-in. Only the members that this app calls.
package com.facebook.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

object AudienceNetworkAds {

    @JvmStatic
    fun initialize(context: Context) {}
}

interface Ad

class AdError(val errorMessage: String)

interface NativeAdListener {

    fun onMediaDownloaded(ad: Ad?)

    fun onError(ad: Ad?, adError: AdError?)

    fun onAdLoaded(ad: Ad?)

    fun onAdClicked(ad: Ad?)

    fun onLoggingImpression(ad: Ad?)
}

class NativeAd(context: Context, placementId: String) : Ad {

    private var listener: NativeAdListener? = null
    private var registeredViews: List<View> = emptyList()

    val advertiserName = "Stand-in ad"
    val adBodyText = "A placeholder: no ad service runs here ($placementId)."
    val adSocialContext = "Stand-in"
    val adCallToAction = "Learn more"
    val sponsoredTranslation = "Sponsored"

    fun setAdListener(listener: NativeAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        // Always loads here; the real SDK loads over the network and may call onError instead.
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded(this) }
    }

    fun hasCallToAction(): Boolean = adCallToAction.isNotEmpty()

    /** A click on one of the clickable views reaches the listener's onAdClicked. */
    fun registerViewForInteraction(view: View, mediaView: MediaView, iconView: AdIconView, clickableViews: List<View>) {
        registeredViews = clickableViews
        clickableViews.forEach { it.setOnClickListener { listener?.onAdClicked(this) } }
    }

    fun unregisterView() {
        registeredViews.forEach { it.setOnClickListener(null) }
        registeredViews = emptyList()
    }

    /** Drops the listener and the registered views; a pending load then reaches no one. */
    fun destroy() {
        unregisterView()
        listener = null
    }
}

/** A plain grey square where the ad's icon would be. */
class AdIconView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    init {
        setBackgroundColor(Color.GRAY)
    }
}

/** A plain light grey area where the ad's image or video would be. */
class MediaView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    init {
        setBackgroundColor(Color.LTGRAY)
    }
}

class AdChoicesView(context: Context, nativeAd: NativeAd, expandable: Boolean) : TextView(context) {
    init {
        text = "AdChoices"
    }
}
