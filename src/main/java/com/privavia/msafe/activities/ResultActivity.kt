/*
 * Shows one credential passed in through intent extras, keeps the password masked except while a
 * button is held, and lets the user edit the entry or save it as a QR-code PDF, to the device, or
 * to an NFC tag. onCreate wires the views and copies the extras into both the String fields and
 * the TextViews. Every later action reads the String fields, not the views. SessionManager is
 * checked before a reveal, before each menu action and on resume. A locked session finishes the
 * activity, and a timed-out one shows a non-cancelable dialog whose OK finishes it.
 */
package com.privavia.msafe.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.privavia.msafe.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.credentials.Credential
import app.export.EntryActions
import app.export.PdfExport
import app.export.Preferences
import app.export.SessionManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ResultActivity : AppCompatActivity() {

    companion object {
        private val TAG = ResultActivity::class.java.simpleName
    }

    private var serviceView: TextView? = null
    private var usernameView: TextView? = null
    private var passwordView: TextView? = null
    private var notesView: TextView? = null
    private var showPasswordButton: Button? = null
    /**
     * These copies of the extras are what gets edited, exported or written to a tag, so clearing
     * the views on timeout does not change them.
     */
    private var service: String? = null
    private var username: String? = null
    private var password: String? = null
    private var notes: String? = null

    private var nfcAdapter: NfcAdapter? = null

    /**
     * Set from the system feature check in onCreate, and nfcAdapter is only requested when this is
     * true, so the Tag option needs both to hold.
     */
    private var hasNfc: Boolean = false


    /**
     * Uses the decor view's window token to dismiss the keyboard before the NFC encode flow
     * starts. Any exception is only logged, so the write still goes ahead.
     */
    private fun hideSoftKeyboard() {
        try {
            val inputMgr = applicationContext.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMgr.hideSoftInputFromWindow(
                window.decorView.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        } catch (e: Exception) {
            Log.e(TAG, "error hiding soft keyboard")
        }
    }

    /**
     * Service, username and password are dereferenced with !!, so a missing extra throws and
     * onCreate's catch reports it as a decryption failure; only notes may be absent. An empty
     * value leaves the view's layout text in place. The password view gets a fixed mask here,
     * never the real password.
     */
    private fun populateFields() {
        service = intent.getStringExtra("SERVICE")
        username = intent.getStringExtra("USERNAME")
        password = intent.getStringExtra("PASSWORD")
        notes = intent.getStringExtra("NOTES")

        if (service!!.isNotEmpty()) {
            serviceView!!.text = service
        }
        if (username!!.isNotEmpty()) {
            usernameView!!.text = username
        }
        if (password!!.isNotEmpty()) {
            passwordView!!.transformationMethod = PasswordTransformationMethod.getInstance()
            passwordView!!.text = "*****"
        }
        if (notes != null && notes!!.isNotEmpty()) {
            notesView!!.text = notes
        }
    }

    /**
     * The credential is built from the stored fields rather than the views.
     */
    private fun writeCurrentToTag() {
        writeNfcRecord(Credential(service, username, password, notes))
    }

    /**
     * The password is shown only while the button is held: DOWN reveals it, UP or a cancel masks it.
     * Every action returns true so the gesture is consumed and the UP event arrives here.
     */
    private fun onPasswordTouch(view: View, event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // On a timed-out session the press shows the timeout dialog instead of revealing
                // anything, and its OK finishes the activity.
                if (SessionManager.isTimedOut()) {
                    MaterialAlertDialogBuilder(this@ResultActivity)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.msg_timeout)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_ok) { di: DialogInterface, i: Int -> finishOnTimeout(di, i) }
                        .show()
                } else {
                    passwordView!!.transformationMethod = SingleLineTransformationMethod.getInstance()
                    passwordView!!.text = password
                }
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                passwordView!!.transformationMethod = PasswordTransformationMethod.getInstance()
                passwordView!!.text = "*****"
                // The listener consumes every event, so the view's own click handling never runs;
                // calling performClick on release keeps click semantics for accessibility
                // services.
                view.performClick()
                true
            }
            else -> true
        }
    }

    private fun finishOnTimeout(@Suppress("UNUSED_PARAMETER") di: DialogInterface, @Suppress("UNUSED_PARAMETER") i: Int) {
        finish()
    }

    /**
     * Each branch picks a dialog builder and an OK listener, and the button is attached once at
     * the end. A timed-out session gets the finish dialog whatever the item is. Edit leaves
     * without a dialog, and unknown items do nothing. Every path returns true, so the item counts
     * as handled.
     */
    private fun handleNavigation(item: MenuItem): Boolean {
        val builder: MaterialAlertDialogBuilder
        val listener: DialogInterface.OnClickListener
        if (SessionManager.isTimedOut()) {
            builder = MaterialAlertDialogBuilder(this@ResultActivity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(R.string.msg_timeout)
                .setCancelable(false)
            listener = DialogInterface.OnClickListener { di: DialogInterface, i: Int -> finishOnTimeoutMenu(di, i) }
        } else {
            when (item.itemId) {
                R.id.menu_editPassword -> {
                    val i = Intent(this, EncodeActivity::class.java)
                    i.putExtra("SERVICE", service)
                    i.putExtra("USERNAME", username)
                    i.putExtra("PASSWORD", password)
                    i.putExtra("NOTES", notes)
                    i.putExtra("NEW", false)
                    // The stored fields go to EncodeActivity with NEW set to false, and this
                    // screen then finishes.
                    startActivityForResult(i, 1)
                    finish()
                    return true
                }
                R.id.menu_savePassword -> {
                    // This only decides whether Tag is offered. Whether the adapter is switched on
                    // is checked later, in writeNfcRecord.
                    val nfcEnabled = hasNfc && nfcAdapter != null
                    if (!validateFields()) {
                        return true
                    }
                    var items = arrayOf(
                        getString(R.string.qrCode)
                        , getString(R.string.device)
                    )
                    // This list runs parallel to items, so a checked position maps to an action by
                    // resource ID rather than by translated label. For example, with NFC the items
                    // are QR, device and tag, so position 2 gives R.string.tag and leads to
                    // confirmTagWrite.
                    var itemsToCodes = arrayOf(
                        R.string.qrCode
                        , R.string.device
                    )

                    if (nfcEnabled) {
                        val tagText = getString(R.string.tag)
                        items = items + tagText
                        itemsToCodes = itemsToCodes + R.string.tag
                    }
                    builder = MaterialAlertDialogBuilder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.targetSelection)
                        .setSingleChoiceItems(items, 0) { di: DialogInterface, i: Int -> ignoreSelection(di, i) }
                        .setNeutralButton(R.string.button_cancel) { di: DialogInterface, i: Int -> ignoreCancel(di, i) }
                    listener = DialogInterface.OnClickListener { di: DialogInterface, i: Int -> onTargetSelected(itemsToCodes, di, i) }
                }
                else -> return true
            }
        }
        builder.setPositiveButton(R.string.button_ok, listener)
            .show()
        return true
    }

    private fun finishOnTimeoutMenu(di: DialogInterface, i: Int) {

        finish()
    }

    private fun ignoreSelection(@Suppress("UNUSED_PARAMETER") di: DialogInterface, @Suppress("UNUSED_PARAMETER") i: Int) {}

    private fun ignoreCancel(@Suppress("UNUSED_PARAMETER") di: DialogInterface, @Suppress("UNUSED_PARAMETER") i: Int) {}

    private fun onTargetSelected(itemsToCodes: Array<Int>, di: DialogInterface, @Suppress("UNUSED_PARAMETER") i: Int) {
        // The checked position is read from the dialog's ListView. If nothing is checked
        // (INVALID_POSITION), OK does nothing.
        val selectedItem = (di as AlertDialog).listView.checkedItemPosition
        if (selectedItem != ListView.INVALID_POSITION) {
            when {
                itemsToCodes[selectedItem] == R.string.tag -> {
                    confirmTagWrite()
                }
                itemsToCodes[selectedItem] == R.string.qrCode -> {
                    saveToPdf()
                }
                itemsToCodes[selectedItem] == R.string.device -> {
                    sendToDevice()
                }
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun finishOnResumeTimeout(di: DialogInterface, i: Int) {
        finish()
    }

    private fun writeNfcRecord(credential: Credential) {

        // Only reached through the Tag option, which is offered only when nfcAdapter is non-null.
        // If the adapter is switched off, a toast is shown and nothing is written.
        if (!nfcAdapter!!.isEnabled) {
            Toast.makeText(this, R.string.isNFCDisabled, Toast.LENGTH_LONG).show()
        } else {
            hideSoftKeyboard()
            EntryActions.startNfcEncode(this, credential)
        }
    }

    private fun sendToDevice() {
        // The entry is saved and the activity closes straight away.
        EntryActions.saveEntry(this, Credential(service, username, password, notes))

        finish()
    }

    private fun confirmTagWrite() {
        // A preference decides whether the overwrite warning appears. Cancel does nothing, while
        // OK and the no-warning path both go through writeCurrentToTag.
        if (Preferences.isShowOverwriteTagContentsWarning()) {
            MaterialAlertDialogBuilder(this@ResultActivity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.warning)
                .setMessage(R.string.overwriteTagWarning)
                .setNegativeButton(R.string.button_cancel) { di: DialogInterface, i: Int -> ignoreOverwriteCancel(di, i) }
                .setPositiveButton(R.string.button_ok) { di: DialogInterface, i: Int -> confirmOverwrite(di, i) }
                .show()
        } else {
            writeCurrentToTag()
        }
    }

    private fun ignoreOverwriteCancel(@Suppress("UNUSED_PARAMETER") di: DialogInterface, @Suppress("UNUSED_PARAMETER") i: Int) {}

    private fun confirmOverwrite(@Suppress("UNUSED_PARAMETER") di: DialogInterface, @Suppress("UNUSED_PARAMETER") i: Int) {
        writeCurrentToTag()
    }

    private fun saveToPdf() {
        try {
            // The PDF is built from a single-entry list. Any failure in export or sharing is
            // logged and its message shown as a toast, and the activity stays open.
            val pdfUri = EntryActions.exportPdfUri(this, listOf(Credential(service, username, password, notes)))
            PdfExport.sharePdf(this, pdfUri, service)
        } catch (e: Exception) {
            Log.e(TAG, "error saving to PDF", e)
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }
    }

    private fun validateFields(): Boolean {
        // Rules are checked in order and the first failure picks the message, with 0 meaning all
        // passed. For example, service "mail|x" with a password gives invalidCharacterService.
        // This runs before the target dialog, so an entry failing any rule reaches no save target.
        val messageId = if (service.isNullOrEmpty()) {
            R.string.serviceFieldEmpty
        } else if (password.isNullOrEmpty()) {
            R.string.passwordFieldEmpty
        } else if (service!!.contains("|")) {
            R.string.invalidCharacterService
        } else if (username!!.contains("|")) {
            R.string.invalidCharacterUsername
        } else {
            0
        }
        return if (messageId == 0) {
            true
        } else {
            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show()
            false
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure in setup or populateFields shows the decryption-failed toast. Bottom
        // navigation is still wired after the catch.
        try {
            // Disables screenshots.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

            setContentView(R.layout.result)

            // The adapter is fetched only on devices that report NFC, and otherwise stays null.
            hasNfc = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
            if (hasNfc) {
                nfcAdapter = NfcAdapter.getDefaultAdapter(this)
            }

            // Wire the views.
            serviceView = findViewById(R.id.textViewDecodedService)
            usernameView = findViewById(R.id.textViewDecodedUsername)
            passwordView = findViewById(R.id.textViewDecodedPassword)
            notesView = findViewById(R.id.textViewDecodedNotes)
            showPasswordButton = findViewById(R.id.buttonShowPassword)
            showPasswordButton!!.setOnTouchListener { view: View, event: MotionEvent ->
                onPasswordTouch(
                    view,
                    event
                )
            }
            populateFields()
        } catch (e: Exception) {
            Toast.makeText(this, R.string.decryptionFailedWarning, Toast.LENGTH_LONG).show()
        }

        // Implement Bottom Navigation
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigationView.setOnNavigationItemSelectedListener { item -> handleNavigation(item) }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back sets RESULT_OK before finishing, and other keys get the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK)
            finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onResume() {
        super.onResume()
        // A locked session closes the screen at once. On timeout the views are blanked before the
        // dialog appears, so the credential is not visible behind it, while the stored fields are
        // left as they are.
        if (SessionManager.isLocked()) {
            finish()
        } else if (SessionManager.isTimedOut()) {
            serviceView!!.text = ""
            usernameView!!.text = ""
            passwordView!!.text = ""
            notesView!!.text = ""
            MaterialAlertDialogBuilder(this@ResultActivity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(R.string.msg_timeout)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok) { di: DialogInterface, i: Int -> finishOnResumeTimeout(di, i) }
                .show()
        }
    }
}
