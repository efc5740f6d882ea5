/*
 * Screen for creating, viewing or editing one credential and sending it to a chosen target: a
 * shared PDF, the device's store through EntryActions.saveEntry, or an NFC tag. Starting values
 * come from intent extras. CREDENTIAL_ID selects a stored entry, or a CredentialCache entry when
 * TEMPORARY is set; otherwise the separate field extras prefill a new entry. Each click handler
 * and onResume first consult SessionManager, and a timeout shows a non-cancelable dialog that
 * closes the screen. validateInput copies the inputs into the service, username, password and
 * notes fields, from which the save paths build their Credential. The peek button reveals the
 * password for 15 seconds, counted down once a second by PeekCountdown through the shared
 * peekCountdown counter.
 */
package com.privavia.msafe.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.credentials.Credential
import app.credentials.CredentialCache
import app.credentials.CredentialStore
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.export.EntryActions
import app.export.PdfExport
import app.export.Preferences
import app.export.SessionManager
import com.privavia.msafe.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.concurrent.atomic.AtomicInteger

class EncodeActivity : AppCompatActivity(), View.OnClickListener {
    companion object {
        private val TAG = EncodeActivity::class.java.simpleName
    }

    /**
     * Created on the thread that builds the activity, which is the main thread. PeekCountdown's
     * posted ticks therefore run on the UI thread and may touch views.
     */
    private val handler = Handler()
    /**
     * Seconds left in a peek reveal; 0 means the password is masked. Set to 15 on reveal and
     * decremented by each PeekCountdown tick.
     */
    private val peekCountdown = AtomicInteger(0)

    private lateinit var serviceInput: EditText
    private lateinit var usernameInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var notesInput: EditText
    private lateinit var generateButton: Button // for random password
    private lateinit var showPasswordButton: Button // temporarily reveals the password

    private var nfcAdapter: NfcAdapter? = null
    /**
     * -1 when the intent carries no CREDENTIAL_ID; otherwise the id of a stored or cached entry.
     */
    private var credentialId: Long = 0L
    private var hasNfc = false
    /**
     * Set whenever an id was passed. Together with isTemporary it decides delete visibility,
     * password masking and which id saved entries carry.
     */
    private var isEditing = false
    private var isTemporary = false

    /**
     * Values last loaded from the intent or copied from the inputs by validateInput. The save, tag
     * and PDF paths build their Credential from these, not from the EditTexts.
     */
    private var service: String? = null
    private var username: String? = null
    private var password: String? = null
    private var notes: String? = null

    private fun hideKeyboard() {
        try {
            val imm = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS hides the keyboard only if it was not explicitly forced open. Any
            // failure is only logged.
            imm.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "error hiding soft keyboard")
        }
    }

    private fun loadFromIntent() {
        // Must run after the inputs are bound, since the loaded values are written into them.
        this.credentialId = intent.getLongExtra("CREDENTIAL_ID", -1)
        this.isTemporary = intent.getBooleanExtra("TEMPORARY", false)
        if (credentialId != -1L) {
            isEditing = true
            if (isTemporary) {
                val c = CredentialCache.instance.getById(credentialId)
                service = c.site
                username = c.username
                password = c.password
                notes = c.notes
            } else {
                val store = CredentialStore(this)
                store.openDatabase()
                val c = store.getCredential(this, credentialId)
                store.close()
                // Throws if the store has no credential with this id.
                service = c!!.site
                username = c.username
                password = c.password
                notes = c.notes
            }
        } else {
            service = intent.getStringExtra("SERVICE")
            username = intent.getStringExtra("USERNAME")
            password = intent.getStringExtra("PASSWORD")
            notes = intent.getStringExtra("NOTES")
        }
        // Null or empty values leave the field as the layout had it.
        if (service?.isNotEmpty() == true) {
            serviceInput.setText(service)
        }
        if (username?.isNotEmpty() == true) {
            usernameInput.setText(username)
        }
        if (password?.isNotEmpty() == true) {
            passwordInput.setText(password)
        }
        if (notes?.isNotEmpty() == true) {
            notesInput.setText(notes)
        }
    }

    private fun deleteCredential() {
        val store = CredentialStore(this)
        store.openDatabase()
        // Reached only from the delete menu item, which is shown only for isEditing &&
        // !isTemporary, so the id names a stored row.
        store.deleteCredentialById(credentialId)
        store.close()
        finish()
    }

    private fun fillRandomPassword() {
        // Called only after the overwrite confirmation in onClick. The password field changes the
        // saved value only when validateInput copies it.
        val randomPassword = SessionManager.generateKey()
        passwordInput.setText(randomPassword)
    }

    private fun writeCurrentToTag() {
        // Uses the values captured by the latest validateInput call.
        val c = Credential(service, username, password, notes)
        c.id = credentialId
        writeToNfc(c)
    }

    private fun writeToNfc(c: Credential) {
        // Only reachable through the Tag choice, which is offered only when nfcAdapter is
        // non-null.
        if (!nfcAdapter!!.isEnabled) {
            Toast.makeText(this, R.string.isNFCDisabled, Toast.LENGTH_LONG).show()
        } else {
            hideKeyboard()
            EntryActions.startNfcEncode(this, c)
        }
    }

    private fun returnResult() {
        val c = Credential(service, username, password, notes)
        // Cached entries are saved with -1 instead of their cache id.
        c.id = if (isTemporary) -1L else credentialId
        EntryActions.saveEntry(this, c)
        // Signals success to the calling activity before closing.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun saveToTag() {
        // With the warning preference on, OK leads to writeCurrentToTag; otherwise the same
        // Credential is built and written right away.
        if (Preferences.isShowOverwriteTagContentsWarning()) {
            MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_launcher).setTitle(R.string.warning)
                .setMessage(R.string.overwriteTagWarning)
                .setNegativeButton(R.string.button_cancel) { dialog: DialogInterface?, which: Int -> }
                .setPositiveButton(R.string.button_ok) { dialog: DialogInterface?, which: Int -> writeCurrentToTag() }
                .show()
        } else {
            val c = Credential(service, username, password, notes)
            c.id = credentialId
            writeToNfc(c)
        }
    }

    private fun showQrCode() {
        try {
            val c = Credential(service, username, password, notes)
            // Same id rule as returnResult: cached entries are exported with -1.
            if (isTemporary) c.id = -1L else c.id = credentialId
            val uri = EntryActions.exportPdfUri(this, listOf(c))
            PdfExport.sharePdf(this, uri, service)
        } catch (exception: java.lang.Exception) {
            // Any failure during export or sharing is shown as a toast with the exception message.
            Toast.makeText(this, exception.message, Toast.LENGTH_LONG).show()
        }
    }

    private fun validateInput(): Boolean {
        service = serviceInput.text.toString()
        username = usernameInput.text.toString()
        password = passwordInput.text.toString()
        notes = notesInput.text.toString()
        // 0 means no error. Checks run in order and only the first problem is reported: an empty
        // service together with an empty password shows only serviceFieldEmpty. '|' is rejected in
        // service and username but not checked in password or notes.
        var errorMessageResource = 0
        if (service == null || service!!.isEmpty()) {
            errorMessageResource = R.string.serviceFieldEmpty
        } else if (password == null || password!!.isEmpty()) {
            errorMessageResource = R.string.passwordFieldEmpty
        } else if (service!!.contains("|")) {
            errorMessageResource = R.string.invalidCharacterService
        } else if (username!!.contains("|")) {
            errorMessageResource = R.string.invalidCharacterUsername
        }
        if (errorMessageResource != 0) {
            Toast.makeText(this, errorMessageResource, Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    override fun onClick(v: View) {
        if (SessionManager.isTimedOut()) {
            MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
                .setMessage(R.string.msg_timeout)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok) { dialog: DialogInterface?, which: Int -> finish() }
                .show()
            return
        }
        // Only the generate button is routed here; the peek button has its own listener.
        when (v.id) {
            R.id.buttonGenerateRandomPassword -> {
                MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.ic_launcher).setTitle(R.string.warning)
                    .setMessage(R.string.overwritePassword)
                    .setNegativeButton(R.string.button_cancel) { dialog: DialogInterface?, which: Int -> }
                    .setPositiveButton(R.string.button_ok) { dialog: DialogInterface?, which: Int -> fillRandomPassword() }
                    .show()
            }
        }
    }

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        // Marks the window as secure, so the system blocks screenshots and screen recording of the
        // screen contents.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.encode)
        hasNfc = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
        if (hasNfc) {
            // Stays null on devices without the NFC feature, and getDefaultAdapter may also return
            // null, so the save dialog checks both flags.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        }

        // Elements
        serviceInput = findViewById(R.id.editTextAccount)
        usernameInput = findViewById(R.id.editTextUsername)
        passwordInput = findViewById(R.id.editTextPassword)
        notesInput = findViewById(R.id.editTextNotes)
        generateButton = findViewById(R.id.buttonGenerateRandomPassword)
        showPasswordButton = findViewById(R.id.buttonShowPassword)
        generateButton.setOnClickListener(this)
        showPasswordButton.setOnClickListener(object : View.OnClickListener {
            // A single runnable instance per listener, so removeCallbacks cancels exactly the tick
            // that was posted.
            private val countdownTask = PeekCountdown(this@EncodeActivity)

            override fun onClick(v: View) {
                if (SessionManager.isTimedOut()) {
                    MaterialAlertDialogBuilder(this@EncodeActivity)
                        .setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
                        .setMessage(R.string.msg_timeout)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_ok) { dialog: DialogInterface?, which: Int -> finish() }
                        .show()
                } else if (peekCountdown.compareAndSet(0, 15)) {
                    passwordInput.transformationMethod = SingleLineTransformationMethod.getInstance()
                    peekCountdown.set(15)
                    showPasswordButton.text = getString(R.string.secondsPlaceholder, peekCountdown.get())
                    // The first tick comes one second later; the label goes from 15 to 14, and so
                    // on.
                    handler.postDelayed(countdownTask, 1000)
                } else {
                    // The pending tick is removed first so it cannot redraw a count after the
                    // reset.
                    handler.removeCallbacks(countdownTask)
                    passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
                    showPasswordButton.setText(R.string.peek)
                    peekCountdown.set(0)
                }
            }
        })

        // Configurable
        if (Preferences.isShowGenerateRandomPasswordButton()) {
            generateButton.visibility = View.VISIBLE
        } else {
            generateButton.visibility = View.GONE
        }
        if (Preferences.isShowNotesField()) {
            notesInput.visibility = View.VISIBLE
        } else {
            notesInput.visibility = View.GONE
        }
        // The NEW extra hides the peek button.
        if (intent.getBooleanExtra("NEW", false)) {
            // don't show "peek" in new password field
            showPasswordButton.visibility = View.GONE
        } else {
            showPasswordButton.visibility = View.VISIBLE
        }

        // Load values from intent
        loadFromIntent()
        // Stored entries reveal the password while the field has focus; new and cached entries
        // stay masked.
        if (isEditing && !isTemporary) {
            // reveal the password only while the field has focus
            passwordInput.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                passwordInput.transformationMethod = if (hasFocus) SingleLineTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            }
        } else {
            passwordInput.transformationMethod = PasswordTransformationMethod()
        }

        // Show/hide delete button
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val deleteMenuItem = bottomNavigationView.menu.findItem(R.id.menu_deletePassword)
        if (isEditing && !isTemporary) {
            // delete is only possible when editing an existing password (not new or temp)
            deleteMenuItem.isEnabled = true
            deleteMenuItem.isVisible = true
        } else {
            deleteMenuItem.isEnabled = false
            deleteMenuItem.isVisible = false
        }

        // Bottom navigation
        bottomNavigationView.setOnNavigationItemSelectedListener { item: MenuItem ->
            var builder: MaterialAlertDialogBuilder
            lateinit var listener: DialogInterface.OnClickListener
            if (SessionManager.isTimedOut()) {
                builder = MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
                    .setMessage(R.string.msg_timeout).setCancelable(false)
                listener = DialogInterface.OnClickListener { dialog: DialogInterface?, whichButton: Int -> finish() }
            } else {
                when (item.itemId) {
                    R.id.menu_savePassword -> {
                        val nfcAvailable = hasNfc && nfcAdapter != null
                        // On invalid input validateInput has already shown a toast, and no dialog
                        // opens.
                        if (!validateInput()) return@setOnNavigationItemSelectedListener true
                        // items and ids are parallel arrays, so the checked row maps to a string
                        // id. Tag is appended only with NFC available; then rows 0, 1 and 2 mean
                        // QR code, device and tag.
                        var items = arrayOf<CharSequence>(getString(R.string.qrCode), getString(R.string.device))
                        var ids = arrayOf(R.string.qrCode, R.string.device)
                        if (nfcAvailable) {
                            items = items + getString(R.string.tag)
                            ids = ids + R.string.tag
                        }
                        builder = MaterialAlertDialogBuilder(this)
                            .setIcon(R.drawable.ic_launcher)
                            .setTitle(R.string.targetSelection)
                            .setSingleChoiceItems(items, 0) { dialog: DialogInterface?, whichButton: Int -> }
                            .setNeutralButton(R.string.button_cancel) { dialog: DialogInterface?, which: Int -> }
                        listener = DialogInterface.OnClickListener { dialog: DialogInterface, whichButton: Int ->
                            val selectedPosition = (dialog as AlertDialog).listView.checkedItemPosition
                            if (selectedPosition != AdapterView.INVALID_POSITION) {
                                if (ids[selectedPosition] == R.string.tag) {
                                    saveToTag()
                                } else if (ids[selectedPosition] == R.string.qrCode) {
                                    showQrCode()
                                } else if (ids[selectedPosition] == R.string.device) {
                                    returnResult()
                                }
                            }
                        }
                    }

                    R.id.menu_deletePassword -> {
                        builder = MaterialAlertDialogBuilder(this)
                            .setIcon(R.drawable.ic_launcher).setTitle(R.string.warning)
                            .setMessage(R.string.deletePasswordWarning)
                            .setNegativeButton(R.string.button_cancel) { dialog: DialogInterface?, which: Int -> }
                        listener = DialogInterface.OnClickListener { dialog: DialogInterface?, whichButton: Int -> deleteCredential() }
                    }

                    else -> return@setOnNavigationItemSelectedListener true
                }
            }
            // One positive button shared by all three branches.
            builder.setPositiveButton(R.string.button_ok, listener).show()
            true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // For cached entries, back opens MultipleResultsActivity with request code 1 instead of
        // closing.
        return if (isTemporary && keyCode == KeyEvent.KEYCODE_BACK) {
            // return to found passwords when pressing back
            startActivityForResult(Intent(this, MultipleResultsActivity::class.java), 1)
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // A locked session closes the screen. A timeout first clears the inputs so no values show
        // behind the dialog.
        if (SessionManager.isLocked()) {
            finish()
        } else if (SessionManager.isTimedOut()) {
            serviceInput.setText("")
            passwordInput.setText("")
            usernameInput.setText("")
            notesInput.setText("")
            MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name)
                .setMessage(R.string.msg_timeout).setCancelable(false)
                .setPositiveButton(R.string.button_ok) { dialog: DialogInterface?, which: Int -> finish() }
                .show()
        }
    }

    /**
     * Runs on the activity's handler and reads and writes the activity's private fields directly.
     */
    internal class PeekCountdown(private val activity: EncodeActivity) : Runnable {
        override fun run() {
            // At 1 the counter drops to 0 and the password is masked; above that the label is
            // updated and the next tick is posted. set(0) keeps the counter at 0 even if it went
            // below.
            if (activity.peekCountdown.decrementAndGet() <= 0) {
                activity.passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
                activity.showPasswordButton.setText(R.string.peek)
                activity.peekCountdown.set(0)
            } else {
                activity.showPasswordButton.text = activity.getString(R.string.secondsPlaceholder, activity.peekCountdown.get())
                activity.handler.postDelayed(this, 1000)
            }
        }
    }
}
