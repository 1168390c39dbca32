/*
 * Gates the app behind a one-time name and terms prompt, then offers a start, share and rate menu.
 * onCreate reads the saved "Name" from this activity's private preferences. When there is none, it
 * shows the name dialog, which cannot be cancelled; its save handler stores the name and opens the
 * menu dialog in its place. Start replaces the whole task with CountryActivity, share sends the
 * store link as plain text through a chooser, and rate opens the store listing only if the Play
 * Store package is found.
 */
package com.gartavik.girls.phone.numbers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.gartavik.girls.phone.numbers.page.CountryActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The "" default sends both a missing key and an empty stored value to the name prompt.
        // Saving never stores an empty name, so in practice this means nothing has been saved yet.
        if (getPreferences(Context.MODE_PRIVATE).getString("Name", "") == "")
        {
            enterName()
        }
        else
        {
            fastDialog()
        }
    }

    private fun fastDialog() {
        val builder = MaterialAlertDialogBuilder(this@MainActivity, R.style.MyRounded_MaterialComponents_MaterialAlertDialog)
        // The custom layout is inflated by show(), so the findViewById calls below must come after
        // it.
        val dialog = builder.setView(R.layout.main_dialog).show()
        dialog.setCanceledOnTouchOutside(false)
        // Neither outside taps nor Back close the dialog, so the user can leave it only through
        // one of its buttons.
        dialog.setCancelable(false)

        val start: MaterialButton = dialog.findViewById(R.id.mStart)!!
        val shareBtn: MaterialButton = dialog.findViewById(R.id.mShare)!!
        val rateBtn: MaterialButton = dialog.findViewById(R.id.mStar)!!

        start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MainActivity, CountryActivity::class.java)
                // Clearing the task finishes this activity and its dialog, so Back from
                // CountryActivity leaves the app instead of returning here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        })

        shareBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "App link")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.gartavik.girls.phone.numbers")
                startActivity(Intent.createChooser(shareIntent, "Share App Link Via :"))
            }
        })

        rateBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    // Throws when the Play Store app is not installed
                    applicationContext.packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.gartavik.girls.phone.numbers")
                    startActivity(intent)
                } catch (e: PackageManager.NameNotFoundException) {
                    // Without the Play Store, the tap only logs the stack trace and does nothing
                    // visible.
                    e.printStackTrace()
                }
            }
        })
    }

    private fun enterName() {
        val builder = MaterialAlertDialogBuilder(this@MainActivity, R.style.MyRounded_MaterialComponents_MaterialAlertDialog)
        val dialog = builder.setView(R.layout.agriments_dailog).show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val saveName: MaterialButton? = dialog.findViewById(R.id.save_name)
        val nameEdit: EditText? = dialog.findViewById(R.id.mName_Edit)
        val checkBox: CheckBox? = dialog.findViewById(R.id.checkBox)
        val privacyPolicy: TextView = dialog.findViewById(R.id.privacy_policy)!!
        val privacy: TextView? = dialog.findViewById(R.id.privacy)
        privacyPolicy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.e-droid.net/privacy.php?ida=APP_ID&idl=en"))
                startActivity(intent)
            }
        })
        privacy!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example"))
                startActivity(intent)
            }
        })

        saveName!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isEmpty checks length only, so a name made of spaces passes. The name is checked
                // before the checkbox, so an empty name shows the name toast even when the box is
                // unticked.
                if (TextUtils.isEmpty(nameEdit!!.text.toString())) {
                    Toast.makeText(this@MainActivity, "Please enter Name", Toast.LENGTH_LONG).show();
                }
                else {
                    if (checkBox!!.isChecked)
                    {
                        val preferences = getPreferences(Context.MODE_PRIVATE).edit()
                        preferences.putString("Name", nameEdit.text.toString())
                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so a later onCreate sees the name.
                        preferences.apply()
                        hideKey(nameEdit)
                        // The prompt is closed and the menu dialog opened in the same launch,
                        // without restarting the activity.
                        dialog.cancel()
                        fastDialog()
                    }
                    else
                    {
                        Toast.makeText(this@MainActivity, "Please accept T&C", Toast.LENGTH_LONG).show();
                    }
                }
            }
        })
    }

    /**
     * Hides the soft keyboard of the window that holds view, using that view's window token with
     * no flags.
     */
    private fun hideKey(view: View) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            view.windowToken,
            0
        )
    }
}
