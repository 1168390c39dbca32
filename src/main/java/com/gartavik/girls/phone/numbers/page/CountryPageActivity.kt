/*
 * Lists the entries for one country, read from the Firebase node /Item_Cuntary/<name>, where the
 * name comes from the launching intent's "name" extra. onCreate shows a timed loading dialog and
 * wires a toolbar image to act as back. It attaches a value listener that maps each child to a
 * UserClass and shows the result through a new UserAdapter, then requests a Facebook native ad.
 * When the ad loads, inflateAd builds and registers its view. onDestroy removes the listener,
 * closes the dialog and destroys the ad, so it relies on onCreate having assigned every lateinit
 * field.
 */
package com.gartavik.girls.phone.numbers.page

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.k.mirchimasala.class_.SpacesItemDecoration
import com.gartavik.girls.phone.numbers.R
import com.gartavik.girls.phone.numbers.helper.UserClass
import com.gartavik.girls.phone.numbers.helper.adapter.UserAdapter
import java.util.ArrayList

class CountryPageActivity : AppCompatActivity() {

    //Facebook Native ADs
    private val tag = CountryPageActivity::class.java.simpleName
    private lateinit var nativeAd: NativeAd
    private lateinit var progressDialog: ProgressDialog
    private lateinit var databaseReference: DatabaseReference
    private lateinit var listener: ValueEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_page)

        //Getting intent
        val countryName = intent.getStringExtra("name")

        //Create dialog
        progressDialog = ProgressDialog(this)
        progressDialog.setTitle("Loading....")
        progressDialog.show()
        val handler = Handler()
        // The dialog closes after a fixed 3000 ms whether or not data has arrived, or at onDestroy
        // if the screen closes first.
        handler.postDelayed(object : Runnable{
            override fun run() {
                progressDialog.dismiss()
            }

        },3000)

        //Back Press button
        val btnBackPress = findViewById<ImageView>(R.id.mCountry_page_ToolBar)
        btnBackPress.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // onBackPressed is not overridden in this class, so the toolbar closes the screen
                // directly, with no confirmation dialog like CountryActivity's.
                onBackPressed()
            }

        })

        // The list's own size does not depend on its contents, so RecyclerView can skip a full
        // relayout when items change.
        findViewById<RecyclerView>(R.id.mRecycler_CountryPage).setHasFixedSize(true)

        //Adding padding for Recycler View
        val spaceDecoration = resources.getDimensionPixelSize(R.dimen.my_value)
        // getDimensionPixelSize turns the dimension resource into whole pixels for the spacing
        // decoration.
        findViewById<RecyclerView>(R.id.mRecycler_CountryPage).addItemDecoration(SpacesItemDecoration(spaceDecoration))


        //Firebase
        val firebaseInstance = FirebaseDatabase.getInstance()
        val itemsReference = firebaseInstance.getReference("/Item_Cuntary")
        // For example, a name of "India" makes the reference /Item_Cuntary/India.
        databaseReference = itemsReference.child(countryName)

        // Keeps this country's node synced to the local cache even while no listener is attached.
        databaseReference.keepSynced(true)
        // Fires once with the current data and again on every change until onDestroy removes it;
        // each call builds a new list and adapter.
        listener = databaseReference.addValueEventListener(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // The list and adapter are rebuilt on each change, so entries from an earlier
                // snapshot are never kept.
                val userList = arrayListOf<UserClass>()
                val adapter = UserAdapter(userList)
                for (postSnapshot in dataSnapshot.children) {
                    // Children whose value maps to null are left out by the let below, but they
                    // are still logged as "null" first.
                    val user = postSnapshot.getValue(UserClass::class.java)
                    Log.i("Firebase:", user.toString())
                    user?.let {
                        userList.add(user)

                    }
                }
                adapter.notifyDataSetChanged()
                // Set after the loop, so a node with no children empties the list.
                val rv = findViewById<RecyclerView>(R.id.mRecycler_CountryPage)
                rv.adapter = adapter
            }

            override fun onCancelled(error: DatabaseError) {
                // Errors are only logged, so the user sees the list as last set, or an empty
                // screen if no data ever arrived.
                Log.e("Firebase:",error.toString())
            }

        })

        //Fb Native Ads
        loadNativeAds()
    }

    /**
     * Function to load native ads
     */
    private fun loadNativeAds(){
        // apply makes this@apply this same NativeAd, and the listener is in place before the load
        // starts.
        nativeAd = NativeAd(this, "YOUR_PLACEMENT_ID").apply {
            setAdListener(object : NativeAdListener {
                override fun onAdClicked(ad: Ad?) {
                    Log.d(tag, "Native ad clicked!")
                }

                override fun onMediaDownloaded(ad: Ad?) {
                    Log.e(tag, "Native ad finished downloading all assets.")
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                    Log.e(tag, "Native ad failed to load: ${adError?.errorMessage}")
                }

                override fun onAdLoaded(ad: Ad?) {
                    Log.d(tag, "Native ad is loaded and ready to be displayed!")
                    // Reached only on a successful load; onError does not build an ad view.
                    inflateAd(this@apply)
                }

                override fun onLoggingImpression(ad: Ad?) {
                    Log.d(tag, "Native ad impression logged!")
                }
            })
        }
        // Request an ad
        nativeAd.loadAd()
    }

    /** Releases what onCreate started: the database listener, the loading dialog and the ad. */
    override fun onDestroy() {
        // Removing the listener first means no later onDataChange runs against a destroyed
        // activity.
        databaseReference.removeEventListener(listener)
        progressDialog.dismiss()
        nativeAd.destroy()
        super.onDestroy()
    }

    /**
     * Inflate the Ad
     **/
    private fun inflateAd(nativeAd: NativeAd) {

        // Drops any views registered earlier for this ad before new ones are registered.
        nativeAd.unregisterView()

        // Add the Ad view into the ad container.
        val nativeAdContainer = findViewById<ViewGroup>(R.id.native_ad_container)
        val inflater = LayoutInflater.from(this)
        // Inflate the Ad view.
        val adView = inflater.inflate(R.layout.native_ad, nativeAdContainer, false) as LinearLayout
        val layoutParams = adView.layoutParams
        // The height is 800 raw pixels, not dp, so it looks different on screens of different
        // density.
        layoutParams.height = 800
        adView.layoutParams = layoutParams
        nativeAdContainer.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer: LinearLayout = findViewById(R.id.ad_choices_container)
        val adOptionsView = AdChoicesView(this, nativeAd, true)
        // Index 0 places the AdChoices view first in its container.
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon: AdIconView = adView.findViewById(R.id.native_ad_icon)
        val nativeAdTitle: TextView = adView.findViewById(R.id.native_ad_title)
        val nativeAdMedia: MediaView = adView.findViewById(R.id.native_ad_media)
        val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_social_context)
        val nativeAdBody: TextView = adView.findViewById(R.id.native_ad_body)
        val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation



        // Views that respond to clicks on the ad.
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
            adView,
            nativeAdMedia,
            nativeAdIcon,
            clickableViews)
    }

}
