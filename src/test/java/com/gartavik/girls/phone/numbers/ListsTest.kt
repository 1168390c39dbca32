/*
 * Runs the country list, the country page and the profile under Robolectric on a fixed 360x640 dp
 * xxhdpi screen, against a JSON database file written fresh before each test. writeDatabase builds
 * the file and points the "firebase.database.file" property at it, and tearDown clears Picasso's
 * singleton and deletes the directory. open builds an activity and briefly runs the main looper.
 * tap clicks a row and opens the activity that the click started. countryPage and profile chain
 * these from the list down through row 0 of each screen.
 */
package com.gartavik.girls.phone.numbers

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdChoicesView
import com.gartavik.girls.phone.numbers.page.CountryActivity
import com.gartavik.girls.phone.numbers.page.CountryPageActivity
import com.gartavik.girls.phone.numbers.page.UserActivity
import de.hdodenhof.circleimageview.CircleImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/** The country list, its exit, the country page, the profile and the native ads. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ListsTest {

    private lateinit var dir: File

    /** Keys out of string order: the database gives 2, 10, then b. */
    @Before
    fun writeDatabase() {
        dir = kotlin.io.path.createTempDirectory("database").toFile()
        val image = File(dir, "face.png")
        // A real 8x8 PNG, so Picasso can decode it from a file URI and the first country row ends
        // up with a drawable.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val url = image.toURI().toString()
        val person = { name: String, number: String -> """{"name":"$name","number":"$number","image":"$url","city":"Luanda","age":"22"}""" }
        // In string order the country keys run 10, 2, b. Whole-number keys come first by value, so
        // the list must show 2, 10, b: Angola, Brazil, Chile. Angola's people are written as 1
        // then 0, so the page must show key 0 first.
        File(dir, "db.json").writeText(
            """{"Cuntary":{"b":{"name":"Chile","image":"$url"},"10":{"name":"Brazil","image":"$url"},"2":{"name":"Angola","image":"$url"}},
               "Item_Cuntary":{"Angola":{"1":${person("Ana", "111")},"0":${person("Zoe", "222")}},"Brazil":{"1":${person("Bia", "333")}}}}"""
        )
        // The property is read each time a database listener is added, so it must be set before
        // any activity starts; each test's @Before sets it again.
        System.setProperty("firebase.database.file", File(dir, "db.json").path)
    }

    @After
    fun tearDown() {
        // MyHelper installs Picasso's static singleton in every test's application, so it is
        // cleared before the next test.
        resetPicasso()
        dir.deleteRecursively()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Database results and ad loads are posted to the main looper; 100 ms of looper time lets
        // them reach the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.mName).text.toString() }

    /** Taps the row as a user would and opens the activity that the tap started. */
    private fun <T : Activity> tap(from: Activity, list: RecyclerView, row: Int, type: Class<T>): T {
        list.getChildAt(row).performClick()
        // Pops the intent that the row click recorded; if the click started nothing, the next line
        // fails.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent)
    }

    private fun countryPage(): CountryPageActivity {
        val countries = open(CountryActivity::class.java)
        // Row 0 is Angola, the smallest whole-number key.
        return tap(countries, countries.findViewById(R.id.mRecycler), 0, CountryPageActivity::class.java)
    }

    private fun profile(): UserActivity {
        val page = countryPage()
        return tap(page, page.findViewById(R.id.mRecycler_CountryPage), 0, UserActivity::class.java)
    }

    @Test
    fun countryListShowsTheDatabaseInKeyOrderWithImagesAndSpacing() {
        // Built directly rather than through open, so the loading dialog is checked before the
        // looper runs.
        val activity = Robolectric.buildActivity(CountryActivity::class.java).setup().get()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        val list = activity.findViewById<RecyclerView>(R.id.mRecycler)
        // waitFor alternates real sleeps with looper time so that Picasso's background decode can
        // post its result; it gives up after 100 rounds.
        assertTrue(waitFor { list.childCount == 3 && list.getChildAt(0).findViewById<CircleImageView>(R.id.mProfile).drawable != null })
        assertEquals(listOf("Angola", "Brazil", "Chile"), names(list))
        val space = activity.resources.getDimensionPixelSize(R.dimen.my_value)
        // The decoration must add the my_value size in pixels above and to the left of the row.
        assertEquals(space, list.layoutManager!!.getTopDecorationHeight(list.getChildAt(1)))
        assertEquals(space, list.layoutManager!!.getLeftDecorationWidth(list.getChildAt(1)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(loading.isShowing)
    }

    @Test
    fun unreadableDatabaseLeavesTheListEmptyAndTheScreenUp() {
        // A missing file makes the listener get onCancelled instead of data; the screen must stay
        // open with no adapter.
        System.setProperty("firebase.database.file", File(dir, "missing.json").path)
        val activity = open(CountryActivity::class.java)
        assertNull(activity.findViewById<RecyclerView>(R.id.mRecycler).adapter)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backOnCountryListAsksBeforeExiting() {
        val activity = open(CountryActivity::class.java)
        activity.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Really Exit?", ask.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ask.isShowing)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun countryPageListsThePeopleOfTheTappedCountry() {
        val page = countryPage()
        assertEquals("Angola", page.intent.getStringExtra("name"))
        // Key 0 comes before key 1, though the file lists them the other way round.
        assertEquals(listOf("Zoe", "Ana"), names(page.findViewById(R.id.mRecycler_CountryPage)))
        page.findViewById<View>(R.id.mCountry_page_ToolBar).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun leavingTheCountryPageBeforeItsDataArrivesReleasesTheDialogAndTheListener() {
        // Not set up and not idled, so the database result and the ad load are still queued when
        // the page is left.
        val page = Robolectric.buildActivity(CountryPageActivity::class.java, Intent().putExtra("name", "Angola")).create().start().resume()
        val loading = ShadowDialog.getLatestDialog()
        page.get().findViewById<View>(R.id.mCountry_page_ToolBar).performClick()
        page.pause().stop().destroy()
        // Destroying the page must close its loading dialog.
        assertFalse(loading.isShowing)
        ShadowLog.clear()
        // Three seconds of looper time deliver anything still queued. A queued result reaches only
        // a listener that is still registered, and any log under "Firebase:" here fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(ShadowLog.getLogsForTag("Firebase:").isEmpty())
    }

    @Test
    fun profileShowsThePersonAndAddsTheContact() {
        val user = profile()
        // Every field comes from the record under Angola's key 0.
        for (id in listOf(R.id.mName_profile1, R.id.mName_profile)) assertEquals("Zoe", user.findViewById<TextView>(id).text.toString())
        assertEquals("22", user.findViewById<TextView>(R.id.mAge_profile).text.toString())
        assertEquals("Luanda", user.findViewById<TextView>(R.id.mLocation_profile).text.toString())

        user.findViewById<View>(R.id.mAddContact).performClick()
        val insert = shadowOf(user).nextStartedActivity
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.action)
        assertEquals("Zoe", insert.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("222", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE))

        user.findViewById<View>(R.id.back_btn).performClick()
        assertTrue(user.isFinishing)
    }

    @Test
    fun nativeAdIsShownOnEachScreenAndTakesClicks() {
        // All three screens are built before the loop runs, and profile() builds its own list and
        // page.
        for (activity in listOf(open(CountryActivity::class.java), countryPage(), profile())) {
            val ad = activity.findViewById<ViewGroup>(R.id.native_ad_container).getChildAt(0)
            assertTrue(ad.findViewById<TextView>(R.id.native_ad_title).text.isNotEmpty())
            assertTrue(ad.findViewById<ViewGroup>(R.id.ad_choices_container).getChildAt(0) is AdChoicesView)
            ShadowLog.clear()
            ad.findViewById<View>(R.id.native_ad_call_to_action).performClick()
            // The call-to-action click must reach the ad listener, which must log this message
            // under the activity's class name.
            assertTrue(ShadowLog.getLogsForTag(activity.javaClass.simpleName).any { it.msg == "Native ad clicked!" })
        }
    }
}
