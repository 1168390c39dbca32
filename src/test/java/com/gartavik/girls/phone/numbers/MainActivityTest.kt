/*
 * Launches MainActivity through the launcher intent and checks the first-run flow. An agreement
 * dialog saves a name in the activity's own preferences only once a name is typed and the box is
 * ticked. A main dialog then offers buttons that start the country list, share and rate. A saved
 * name makes later launches skip straight to the main dialog. The application class MyHelper turns
 * on Picasso's logging and indicators and installs its singleton, which tearDown clears.
 */
package com.gartavik.girls.phone.numbers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.gartavik.girls.phone.numbers.helper.MyHelper
import com.gartavik.girls.phone.numbers.page.CountryActivity
import com.squareup.picasso.Picasso
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The start, the agreement dialog and the main dialog. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Expected both as the shared text and as the rating page; it ends with the app's package
     * name.
     */
    private val storeLink = "https://play.google.com/store/apps/details?id=com.gartavik.girls.phone.numbers"

    @After
    fun tearDown() = resetPicasso()

    /** Launches the activity that the launcher would, as the launcher does. */
    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // The package manager resolves the launcher entry from the manifest, so this also checks
        // that MainActivity is the launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** A later launch: an earlier one saved the name in MainActivity's preferences. */
    private fun launchWithName(): MainActivity {
        // Activity.getPreferences uses a file named after the activity's class, so this is the
        // file the agreement dialog writes. commit writes it before the launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
            .edit().putString("Name", "Asha").commit()
        return launch()
    }

    /**
     * Always looks in the newest dialog, so after the agreement closes it finds the main dialog's
     * buttons.
     */
    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun startRunsInMyHelperAndShowsTheAgreementDialog() {
        val activity = launch()
        assertTrue(activity.application is MyHelper)
        // Returns the singleton that MyHelper installed, so its settings can be read.
        val picasso = Picasso.with(activity)
        assertTrue(picasso.isLoggingEnabled && picasso.areIndicatorsEnabled())
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.save_name))
    }

    @Test
    fun agreementNeedsNameAndTickedBoxBeforeSaving() {
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog()
        val preferences = activity.getPreferences(Context.MODE_PRIVATE)

        click(R.id.save_name)
        // The name is checked first, then the box; neither failure saves anything.
        assertEquals("Please enter Name", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<EditText>(R.id.mName_Edit).setText("Asha")
        click(R.id.save_name)
        assertEquals("Please accept T&C", ShadowToast.getTextOfLatestToast())
        assertFalse(preferences.contains("Name"))

        dialog.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        dialog.findViewById<View>(R.id.save_name).performClick()
        assertEquals("Asha", preferences.getString("Name", ""))
        // Saving closes the agreement and opens the main dialog in its place.
        assertFalse(dialog.isShowing)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.mStart))
    }

    @Test
    fun privacyLinksOpenTheirUrls() {
        val activity = launch()
        click(R.id.privacy_policy)
        // nextStartedActivity pops intents in order, so each click is checked against its own
        // intent.
        val policy = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals("http://www.e-droid.net/privacy.php?ida=APP_ID&idl=en", policy.dataString)
        click(R.id.privacy)
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("https://privacy-policy.example", privacy.dataString)
    }

    @Test
    fun laterLaunchShowsOnlyTheMainDialog() {
        launchWithName()
        // One shown dialog means the agreement was never opened.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.mStart))
    }

    @Test
    fun startOpensCountryListInANewTask() {
        val activity = launchWithName()
        click(R.id.mStart)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CountryActivity::class.java.name, intent.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking allows other flags but requires both, so the country list starts in a fresh task
        // without MainActivity.
        assertEquals(flags, intent.flags and flags)
    }

    @Test
    fun shareOffersTheStoreLink() {
        val activity = launchWithName()
        click(R.id.mShare)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent as its EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(storeLink, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateOpensTheStoreOnlyWhenThePlayStoreIsInstalled() {
        val activity = launchWithName()
        click(R.id.mStar)
        // With no store app installed, the click starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Registering the store's package name is enough for the next click to open the store
        // link.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        click(R.id.mStar)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(storeLink, intent.dataString)
    }
}
