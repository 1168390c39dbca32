/*
 * Shows a profile screen built from strings in the launching Intent's extras, plus a button that
 * opens the system new-contact form prefilled with the name and number, and a native ad that is
 * inflated once it loads. onCreate sets the layout, wires the buttons and starts the ad request.
 * onStart then fills the profile views, so it runs after the layout exists and again each time the
 * screen comes back to the foreground. The ad listener calls inflateAd only after a successful
 * load, and onDestroy releases the ad.
 */
package com.gartavik.girls.phone.numbers.page

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.google.android.material.button.MaterialButton
import com.gartavik.girls.phone.numbers.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class UserActivity : AppCompatActivity() {

    /**
     * Log tag used by every ad callback message.
     */
    private val tag = UserActivity::class.java.simpleName
    /**
     * Assigned in loadNativeAds, which onCreate always calls, so it is set before onDestroy reads
     * it.
     */
    private lateinit var nativeAd: NativeAd
    /**
     * Runs on every start, so the extras are read and the views re-bound each time; a missing
     * extra gives null, which the TextViews show as empty text.
     */
    override fun onStart() {
        super.onStart()
        val name = intent.getStringExtra("name")
        val image = intent.getStringExtra("image")
        val city = intent.getStringExtra("city")
        val age = intent.getStringExtra("age")
        // The same name is shown in two separate views.
        val nameTV1 = findViewById<TextView>(R.id.mName_profile1)
        nameTV1.text = name
        val nameTV = findViewById<TextView>(R.id.mName_profile)
        nameTV.text = name
        val ageTV = findViewById<TextView>(R.id.mAge_profile)
        ageTV.text = age
        val cityTV = findViewById<TextView>(R.id.mLocation_profile)
        cityTV.text = city
        // Turns off Picasso's debug indicators that mark where each image came from.
        Picasso.with(this).setIndicatorsEnabled(false)
        val imageCircleImageView = findViewById<CircleImageView>(R.id.mProfile_image)
        // Picasso loads the image asynchronously and sets it into the circular view when it
        // arrives.
        Picasso.with(this).load(image).into(imageCircleImageView)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)
        // The number is read only here and captured by the add-contact click listener below,
        // together with the name.
        val number = intent.getStringExtra("number")
        val name = intent.getStringExtra("name")

        val back = findViewById<ImageView>(R.id.back_btn)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The on-screen back arrow behaves the same as the system back action.
                onBackPressed()
            }
        })
        val addContact = findViewById<MaterialButton>(R.id.mAddContact)
        addContact.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The insert action with the contacts content type opens a new-contact form, and
                // the NAME and PHONE extras prefill it. The user still has to confirm the save.
                val contactIntent = Intent(ContactsContract.Intents.Insert.ACTION)
                contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE)
                    .putExtra(ContactsContract.Intents.Insert.NAME, name)
                    .putExtra(ContactsContract.Intents.Insert.PHONE, number)
                startActivity(contactIntent)
            }
        })
        // The ad is requested after setContentView, so the ad container views exist by the time
        // inflateAd runs.
        loadNativeAds()
    }

    private fun loadNativeAds() {
        nativeAd = NativeAd(this, "YOUR_PLACEMENT_ID")

        nativeAd.setAdListener(object : NativeAdListener {

            override fun onMediaDownloaded(ad: Ad?) {
                // Native ad finished downloading all assets
                Log.e(tag, "Native ad finished downloading all assets.")
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                // Native ad failed to load
                Log.e(tag, "Native ad failed to load: " + adError?.errorMessage)
            }

            override fun onAdLoaded(ad: Ad?) {
                // Native ad is loaded and ready to be displayed
                Log.d(tag, "Native ad is loaded and ready to be displayed!")
                // This is the only call to inflateAd, so ad views are built only for an ad that
                // has loaded.
                inflateAd(nativeAd)
            }

            override fun onAdClicked(ad: Ad?) {
                // Native ad clicked
                Log.d(tag, "Native ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad?) {
                // Native ad impression
                Log.d(tag, "Native ad impression logged!")
            }
        })

        // Request an ad
        nativeAd.loadAd()
    }

    /** The ad is released with the screen. */
    override fun onDestroy() {
        // The ad is destroyed before the superclass finishes tearing down the activity.
        nativeAd.destroy()
        super.onDestroy()
    }

    private fun inflateAd(nativeAd: NativeAd) {

        // Clears any earlier view registration for this ad before the views are registered again
        // at the end of this method.
        nativeAd.unregisterView()

        // Add the Ad view into the ad container.
        val nativeAdContainer = findViewById<ViewGroup>(R.id.native_ad_container)
        val inflater = LayoutInflater.from(this)
        // With attachToRoot false, the container supplies layout params but the view is added
        // explicitly on the next line. The root of native_ad must be a LinearLayout, or the cast
        // throws.
        val adView = inflater.inflate(
            R.layout.native_ad,
            nativeAdContainer,
            false
        ) as LinearLayout
        nativeAdContainer.addView(adView)

        // Add the AdChoices icon
        val adChoicesContainer = findViewById<LinearLayout>(R.id.ad_choices_container)
        val adChoicesView = AdChoicesView(this, nativeAd, true)
        // Index 0 places the AdChoices view first in its container.
        adChoicesContainer.addView(adChoicesView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia = adView.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        // Only the title and the call-to-action button are passed as click targets; other ad views
        // are not in this list.
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
            adView, nativeAdMedia, nativeAdIcon, clickableViews
        )

    }
}
