/*
 * Shows the stored credentials in a filterable list and routes the user to editing, adding,
 * exporting, deleting or decoding entries. Tapping a row opens EncodeActivity. Long-pressing
 * starts an action mode whose export and delete handlers read the checked rows and then end the
 * mode. Decoding offers camera QR, NFC tag or file import, and the camera and NFC choices first
 * pass a permission check that can resume later in onRequestPermissionsResult. SessionManager is
 * checked on resume and on row and navigation taps, and each Activity start or decode click leads
 * back here. onResume rebuilds the list each time, and onDestroy clears decoded results and
 * schedules the watchdog.
 */
package com.privavia.msafe.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import app.adapter.CredentialAdapter
import app.credentials.Credential
import app.credentials.CredentialCache
import app.credentials.CredentialStore
import app.export.AppSetup
import app.export.EntryActions
import app.export.EntryCrypto
import app.export.ExportFormat
import app.export.ExportHelper
import app.export.PdfExport
import app.export.Permissions
import app.export.Preferences
import app.export.SessionManager

import com.privavia.msafe.R
import com.privavia.msafe.WatchDogWorker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import app.pro.ProVersion

/**
 * The adapter stays null until the first onResume, so every handler that uses adapter!! depends on
 * onResume having run before the user can interact.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var listView: ListView
    private lateinit var emptyView: TextView
    /**
     * Recreated on every onResume. The search watcher uses a safe call, so typing before the first
     * resume changes nothing.
     */
    private var adapter: CredentialAdapter? = null
    /**
     * Set when the selection action mode is created. The export, delete and NFC paths call finish
     * on it once their work ends.
     */
    private var actionMode: ActionMode? = null

    private lateinit var searchText: EditText

    /**
     * Both flags come from package manager feature checks in onCreate and decide which choices the
     * export and source dialogs offer.
     */
    private var hasNfc = false
    private var hasCamera = false
    /**
     * Looked up only when hasNfc is true, and the lookup can still return null. Dialogs offer the
     * tag choice only when both the flag and the adapter are present.
     */
    private var nfcAdapter: NfcAdapter? = null

    companion object {
        private val TAG = MainActivity::class.java.simpleName
        /**
         * Shared request code for every activity started from here. onActivityResult only reads
         * results under request code 2, so results returned under this code only reach super.
         */
        private const val RESULT_IDENTIFIER = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialization runs only when AppSetup reports it has not been done, so recreating the
        // activity does not repeat it.
        if (!AppSetup.isInitialized()) AppSetup.initialize(this)

        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.main)

        // Feature availability is read once per creation and not rechecked on resume.
        hasNfc = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
        hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)

        if (hasNfc) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        }

        emptyView = findViewById(R.id.textViewNoPasswordsFound)
        listView = findViewById(R.id.listview)
        searchText = findViewById(R.id.searchText)

        searchText.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Each edit reapplies the whole current text as the filter, and clearing the field
            // passes an empty query. Before the first onResume the adapter is null and nothing
            // happens.
            override fun afterTextChanged(s: android.text.Editable) {
                val query = searchText.text?.toString() ?: ""
                adapter?.let {
                    it.setFilter(query)
                    it.notifyDataSetChanged()
                }
            }
        })

        // In this mode a long press starts the action mode handled by the listener below, while
        // plain taps still reach the item click listener.
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE_MODAL
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (SessionManager.isTimedOut()) {
                emptyView.visibility = View.GONE
                searchText.visibility = View.GONE
                listView.visibility = View.GONE
                MaterialAlertDialogBuilder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.msg_timeout)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_ok) { d, w -> finish() }
                        .show()
            } else {
                val intent = Intent(this@MainActivity, EncodeActivity::class.java)
                // position is the row as currently shown under the filter, and only the credential
                // id travels in the intent.
                intent.putExtra("CREDENTIAL_ID", adapter!!.getCredential(position).id)
                // NEW=false marks an edit of an existing entry. openNewEntry passes true.
                intent.putExtra("NEW", false)
                startActivityForResult(intent, RESULT_IDENTIFIER)
            }
        }

        listView.setMultiChoiceModeListener(object : AbsListView.MultiChoiceModeListener {

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.main_menu_selection_multi, menu)
                actionMode = mode
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false tells the framework the menu was not changed after inflation.
                return false
            }

            // Returns true only when a dialog was built and shown, so unknown items return false
            // and stay unhandled here.
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                val builder: MaterialAlertDialogBuilder?
                when (item.itemId) {
                    R.id.action_savePasswords -> {
                        var hasTag = hasNfc && nfcAdapter != null
                        // Labels and resultIds are built as parallel arrays so a checked position
                        // maps back to a string resource whichever options are present. With a
                        // tag, positions 0, 1 and 2 map to qrCode, file and tag, and without a tag
                        // only 0 and 1 exist.
                        var result: Array<CharSequence> = arrayOf(
                            getString(R.string.qrCode),
                            getString(R.string.file)
                        )
                        var resultIds: Array<Int> = arrayOf(R.string.qrCode, R.string.file)
                        if (hasTag) {
                            result = result + getString(R.string.tag)
                            resultIds = resultIds + R.string.tag
                        }
                        builder = MaterialAlertDialogBuilder(this@MainActivity)
                            .setIcon(R.drawable.ic_launcher)
                            .setTitle(R.string.targetSelection)
                            .setSingleChoiceItems(result, 0) { d, which -> }
                            .setNeutralButton(R.string.button_cancel)
                            { d, w -> }
                            .setPositiveButton(R.string.button_ok) { d, w ->
                                val itemPosition =
                                    (d as AlertDialog)
                                        .listView.checkedItemPosition
                                // INVALID_POSITION means nothing is checked, and then no export
                                // starts.
                                if (itemPosition != ListView.INVALID_POSITION) {
                                    if (resultIds[itemPosition] == R.string.tag) {
                                        requestNfcWritePermission()
                                    } else if (resultIds[itemPosition] == R.string.qrCode) {
                                        createPdf()
                                    } else if (resultIds[itemPosition] == R.string.file) {
                                        showExportFormatDialog()
                                    }
                                }
                            }
                    }
                    R.id.menu_deletePasswords -> {
                        builder = MaterialAlertDialogBuilder(this@MainActivity)
                            .setIcon(R.drawable.ic_launcher)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.confirmDeleteSelection)
                            .setNegativeButton(R.string.button_cancel)
                            { d, w -> }
                            .setPositiveButton(R.string.button_ok) { d, w ->
                                deleteSelectedEntries()
                            }
                    }
                    else -> builder = null
                }
                if (builder != null) {
                    builder.show()
                    return true
                }
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode) {
            }

            override fun onItemCheckedStateChanged(mode: ActionMode, position: Int, id: Long, checked: Boolean) {
            }
        })

        // Hides the keyboard so it does not open on the search field at start.
        hideSoftKeyboard()

        val navigationBar =
            findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Items that act directly return true without building a dialog. Only the timeout and help
        // paths assign builder, so those are the only paths that reach the show call below.
        navigationBar.setOnNavigationItemSelectedListener {
            val builder: MaterialAlertDialogBuilder
            // After a timeout no navigation item runs, and the dialog finishes the activity when
            // confirmed.
            if (SessionManager.isTimedOut()) {
                builder =
                    MaterialAlertDialogBuilder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.msg_timeout)
                        .setCancelable(false)
                        .setPositiveButton(R.string.button_ok) { d, w -> finish() }
            } else {
                when (it.itemId) {
                    R.id.menu_addPassword -> {
                        // New entries open EncodeActivity with NEW=true and no credential id.
                        openNewEntry()
                        return@setOnNavigationItemSelectedListener true
                    }
                    R.id.menu_decodePassword -> {
                        decodePassword()
                        return@setOnNavigationItemSelectedListener true
                    }
                    R.id.menu_help -> {
                        builder =
                            MaterialAlertDialogBuilder(this)
                                .setTitle(R.string.app_name)
                                .setIcon(R.drawable.ic_launcher)
                                .setMessage(R.string.firstLaunchText)
                                .setPositiveButton(R.string.button_ok) { d, w -> }
                    }
                    R.id.menu_settings -> {
                        startActivityForResult(
                            Intent(
                                this,
                                QuickPrefsActivity::class.java
                            ), RESULT_IDENTIFIER
                        )
                        return@setOnNavigationItemSelectedListener true
                    }
                    else -> return@setOnNavigationItemSelectedListener true
                }
            }

            // Reached only when builder was assigned, by the timeout or help branch.
            builder.show()
            true
        }
    }

    /**
     * Writes the checked credential ids to a tag through EntryActions. If NFC is switched off, the
     * user gets a toast and nothing is written. Any exception, including one from a null
     * nfcAdapter, is logged and shown as a toast.
     */
    private fun writeSelectionToNfcTag() {
        try {
            if (!nfcAdapter!!.isEnabled) {
                Toast.makeText(this@MainActivity, R.string.isNFCDisabled, Toast.LENGTH_LONG)
                    .show()
            } else {
                hideSoftKeyboard()
                EntryActions.encodeToNfc(
                    this,
                    adapter!!.getCheckedIds(listView.checkedItemPositions),
                    false
                )
            }
        } catch (ex: Exception) {
            Log.e(TAG, "error saving to NFC tag", ex)
            Toast.makeText(this@MainActivity, ex.localizedMessage, Toast.LENGTH_LONG).show()
        }
        // Outside the try, so the action mode ends after a write, after the disabled-NFC toast and
        // after an error.
        actionMode!!.finish()
    }

    private fun createPdf() {
        try {
            // Builds the checked entries, asks EntryActions for a PDF uri and hands it to
            // PdfExport for sharing. Errors become a toast, and finally ends the action mode
            // either way.
            PdfExport.sharePdf(this, EntryActions.exportPdfUri(this, checkedCredentials()), null)
        } catch (ex: Exception) {
            Log.e(TAG, "error creating pdf", ex)
            Toast.makeText(this@MainActivity, ex.localizedMessage, Toast.LENGTH_LONG).show()
        } finally {
            actionMode!!.finish()
        }
    }

    /**
     * Ids are collected from the checked rows before the store is opened. The store is closed
     * before the entries are exported.
     */
    private fun checkedCredentials(): List<Credential> {
        val dataSource = CredentialStore(this)
        val credentialIds = adapter!!.getCheckedIds(listView.checkedItemPositions)
        dataSource.openDatabase()
        // The finally block closes the store even when the lookup throws. The exception then
        // passes to the export method that called this one.
        return try { dataSource.getCredentialsByIds(applicationContext, credentialIds) } finally { dataSource.close() }
    }

    private fun decodePassword() {
        // Pro users go straight to the source dialog. Others see the splash first, and
        // SplashDelayTask opens the same source dialog after the delay.
        if (ProVersion.isPro()) {
            showSourceDialog()
        } else {
            //show splash screen for 5 seconds
            val splashScreen =
                MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.pleaseWait)
                    .setView(R.layout.splash)
                    .setCancelable(false)
                    .setPositiveButton(R.string.goPro) { d, w ->
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse("market://details?id=com.privavia.msafe.pro")
                        // Opens the store listing through a plain ACTION_VIEW intent with a market
                        // URI.
                        startActivity(i)
                    }
                    .show()
            // The dialog is passed to the task, which dismisses it later. Pressing the button
            // closes it earlier, but the task still sleeps and then shows the source dialog.
            SplashDelayTask().execute(splashScreen)
        }
    }

    private fun clearDecodedResults() {
        // CredentialCache is a shared instance, so clearing it also removes results that other
        // activities read from it.
        CredentialCache.instance.clear()
    }

    /**
     * The credentials are built and the export file written first, then a MIME type is chosen for
     * sharing. A null uri, or a format other than MSAFE or TXT, returns without sharing, and the
     * finally block still ends the action mode.
     */
    private fun exportFile(format: ExportFormat) {
        try {
            val uri = EntryActions.exportFileUri(this, checkedCredentials(), format) ?: return
            val mime = when (format) {
                ExportFormat.MSAFE -> "application/msafe"
                ExportFormat.TXT -> "text/plain"
                else -> return
            }
            ExportHelper.shareFile(this, uri, mime)
        } catch (ex: Exception) {
            Log.e(TAG, "error exporting file", ex)
            Toast.makeText(this@MainActivity, ex.localizedMessage, Toast.LENGTH_LONG).show()
        } finally {
            actionMode!!.finish()
        }
    }

    private fun openImportFilePicker() {
        // Starts the file picker through ExportHelper. Its result is handled in onActivityResult.
        ExportHelper.pickImportFile(this)
    }

    private fun startNfcDecode() {
        // If requestPermission returns true, decoding starts at once. Otherwise it starts from
        // onRequestPermissionsResult under REQUEST_CODE_NFC_READ after a grant.
        if (Permissions.requestPermission(
                this,
                Permissions.REQUEST_CODE_NFC_READ,
                Manifest.permission.NFC
            )
        ) {
            launchNfcDecode()
        }
    }

    /**
     * Runs directly when permission already holds, or later from the permission callback. A
     * disabled adapter gives a toast instead of opening DecodeFromNFCTagActivity.
     */
    private fun launchNfcDecode() {
        if (!nfcAdapter!!.isEnabled) {
            Toast.makeText(this@MainActivity, R.string.isNFCDisabled, Toast.LENGTH_LONG)
                .show()
        } else {
            startActivityForResult(
                Intent(
                    this@MainActivity,
                    DecodeFromNFCTagActivity::class.java
                ), RESULT_IDENTIFIER
            )
        }
    }

    private fun startQrDecode() {
        // Same pattern as the NFC read path: an immediate true launches the scanner now, otherwise
        // the REQUEST_CODE_CAMERA branch of the permission callback launches it after a grant.
        if (Permissions.requestPermission(
                this,
                Permissions.REQUEST_CODE_CAMERA,
                Manifest.permission.CAMERA
            )
        ) {
            launchQrDecode()
        }
    }

    private fun launchQrDecode() {
        val overlay = Intent(this, CaptureActivity::class.java)
            .apply { putExtra("SCAN_MODE", "QR_CODE_MODE") }
        startActivityForResult(overlay, RESULT_IDENTIFIER)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each request code maps to one follow-up action, so the three codes must stay distinct.
        // permissions and grantResults are parallel arrays. A cancelled request gives empty
        // arrays, and then nothing runs.
        if (requestCode == Permissions.REQUEST_CODE_NFC_WRITE) {
            // Each granted NFC entry in the result triggers one write.
            for (i in permissions.indices) {
                val permission = permissions[i]
                val result = grantResults[i]

                // A denial only skips the write and leaves the action mode open.
                if (permission == Manifest.permission.NFC && result == PackageManager.PERMISSION_GRANTED) {
                    writeSelectionToNfcTag()
                }
            }
        } else if (requestCode == Permissions.REQUEST_CODE_NFC_READ) {
            for (i in permissions.indices) {
                val permission = permissions[i]
                val result = grantResults[i]

                if (permission == Manifest.permission.NFC && result == PackageManager.PERMISSION_GRANTED) {
                    launchNfcDecode()
                }
            }
        } else if (requestCode == Permissions.REQUEST_CODE_CAMERA) {
            for (i in permissions.indices) {
                val permission = permissions[i]
                val result = grantResults[i]

                if (permission == Manifest.permission.CAMERA && result == PackageManager.PERMISSION_GRANTED) {
                    launchQrDecode()
                }
            }
        }
    }

    private fun hideSoftKeyboard() {
        try {
            val inputManager = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the decor view's window token, so it works even when no view has focus. A
            // failure is only logged, without the exception.
            inputManager.hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (ex: Exception) {
            Log.e(TAG, "error hiding soft keyboard")
        }
    }

    private fun showSourceDialog() {
        // Choices are added in a fixed order: camera, then tag, then file. The toast only appears
        // when the device has no NFC, no camera and file import is switched off in Preferences.
        val exportToFile = Preferences.isExportToFile()
        if (!hasNfc && !hasCamera && !exportToFile) {
            Toast.makeText(this@MainActivity, R.string.noCameraAndNoNFCSupport, Toast.LENGTH_LONG)
                .show()
        } else {
            var hasTag = hasNfc && nfcAdapter != null
            // Example: camera and file import present but no NFC gives labels [qrCode, file].
            // Position 1 then maps to R.string.file and opens the file picker.
            var result: Array<CharSequence> = arrayOf()
            var resultIds: Array<Int> = arrayOf()
            if (hasCamera) {
                result = result + getString(R.string.qrCode)
                resultIds = resultIds + R.string.qrCode
            }
            if (hasTag) {
                result = result + getString(R.string.tag)
                resultIds = resultIds + R.string.tag
            }
            if (exportToFile) {
                result = result + getString(R.string.file)
                resultIds = resultIds + R.string.file
            }
            MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.sourceSelection)
                .setSingleChoiceItems(result, 0) { d, which -> }
                .setNeutralButton(R.string.button_cancel) { d, w -> }
                .setPositiveButton(R.string.button_ok) { d, w ->
                    val itemPosition =
                        (d as AlertDialog)
                            .listView.checkedItemPosition
                    // With nothing checked the OK button closes the dialog without starting any
                    // decode.
                    if (itemPosition != ListView.INVALID_POSITION) {
                        if (resultIds[itemPosition] == R.string.tag) {
                            startNfcDecode()
                        } else if (resultIds[itemPosition] == R.string.qrCode) {
                            startQrDecode()
                        } else if (resultIds[itemPosition] == R.string.file) {
                            openImportFilePicker()
                        }
                    }
                }
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // A locked session ends the activity before any view is touched. The return skips the
        // timeout and list setup.
        if (SessionManager.isLocked()) {
            finish()
            return
        }
        // Same timeout handling as on row taps: the views are hidden and confirming the dialog
        // finishes the activity.
        if (SessionManager.isTimedOut()) {
            emptyView.visibility = View.GONE
            searchText.visibility = View.GONE
            listView.visibility = View.GONE
            MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(R.string.msg_timeout)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok) { d, w -> finish() }
                .show()
        } else {
        // A fresh adapter is built on every resume, so edits, imports and deletes made elsewhere
        // show up. The current search text is applied again, so the filter survives leaving and
        // returning.
        adapter = CredentialAdapter(this)
        listView.adapter = adapter
        adapter!!.setFilter(searchText.text.toString())
        adapter!!.notifyDataSetChanged()
        // The store is opened only to ask whether any credentials exist, then closed. A null
        // answer throws at the !! operator.
        val dataSource = CredentialStore(this)
        dataSource.openDatabase()
        val hasCredentials = dataSource.hasCredentials()!!
        dataSource.close()
        // This checks the whole store, not the filtered rows. A query with no matches therefore
        // still shows the list and the search field rather than the empty message.
        if (hasCredentials) {
            listView.visibility = View.VISIBLE
            searchText.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        } else {
            emptyView.visibility = View.VISIBLE
            searchText.visibility = View.GONE
            listView.visibility = View.GONE
        }
        }
    }

    private fun openNewEntry() {
        val addIntent = Intent(this@MainActivity, EncodeActivity::class.java)
        addIntent.putExtra("NEW", true)
        startActivityForResult(addIntent, RESULT_IDENTIFIER)
    }

    /**
     * Deletes the checked rows through the adapter, then re-checks the store to switch between the
     * list and the empty message, as onResume does.
     */
    fun deleteSelectedEntries() {
        adapter!!.deleteChecked(listView.checkedItemPositions)
        adapter!!.notifyDataSetChanged()
        val dataSource = CredentialStore(this)
        dataSource.openDatabase()
        val hasCredentials = dataSource.hasCredentials()!!
        dataSource.close()
        if (hasCredentials) {
            listView.visibility = View.VISIBLE
            searchText.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        } else {
            emptyView.visibility = View.VISIBLE
            searchText.visibility = View.GONE
            listView.visibility = View.GONE
        }
        // Ending the action mode clears the selection after the rows are gone.
        actionMode!!.finish()
    }

    private fun scheduleWatchDog() {
        val watchDog: WatchDogWorker.Companion = WatchDogWorker.Companion
        // Receives applicationContext, not this activity, because it is called while the activity
        // is being destroyed.
        watchDog.schedule(applicationContext)
    }

    private fun showExportFormatDialog() {
        // Labels and resultIds are parallel: position 0 is MSAFE and position 1 is TXT.
        val result = arrayOf("msafe", "txt")
        val resultIds = arrayOf(0, 1)
        MaterialAlertDialogBuilder(this)
            .setIcon(R.drawable.ic_launcher)
            .setTitle(R.string.format)
            .setSingleChoiceItems(result, 0) { d, which ->
                if (which == 1) {
                    // Choosing txt shows a toast at once but keeps the choice. The export itself
                    // runs only on OK.
                    Toast.makeText(this@MainActivity, R.string.typeCantBeImported, Toast.LENGTH_SHORT).show()
                }
            }
            .setNeutralButton(R.string.button_cancel)
            { d, w -> }
            .setPositiveButton(R.string.button_ok) { d, w ->
                val itemPosition =
                    (d as AlertDialog)
                        .listView.checkedItemPosition
                if (itemPosition != ListView.INVALID_POSITION) {
                    when {
                        resultIds[itemPosition] == 0 -> exportFile(ExportFormat.MSAFE)
                        resultIds[itemPosition] == 1 -> exportFile(ExportFormat.TXT)
                    }
                }
                // Runs after any export is started from this dialog, and also when nothing was
                // checked.
                actionMode!!.finish()
            }
            .show()
    }

    private fun requestNfcWritePermission() {
        // A true result writes at once. A false result leaves the write to the permission
        // callback.
        if (Permissions.requestPermission(this, Permissions.REQUEST_CODE_NFC_WRITE, Manifest.permission.NFC)) {
            writeSelectionToNfcTag()
            actionMode!!.finish()
        }
        // Otherwise the action mode stays open, with its checked rows, until the write that the
        // permission callback runs ends it.
    }

    override fun onDestroy() {
        // Decoded results are cleared first, then the watchdog is scheduled, and only then does
        // the framework teardown run.
        clearDecodedResults()
        scheduleWatchDog()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2 with a non-null intent is handled. A missing uri throws at
        // data.data!! and becomes the same toast as a read error.
        if (requestCode == 2 && data != null) {
            try {
                val uri = data.data!!
                val lines = ExportHelper.readLines(this, uri)
                // The cache is cleared before decoding, so it holds only entries from this file.
                CredentialCache.instance.clear()
                // Only empty lines are dropped, and lines of whitespace are still decoded.
                // Example: lines "a", "" and "b" give two decodes.
                val cleanLines = lines.filter { it.isNotEmpty() }
                for (ciphertext in cleanLines) {
                    // Each line is decoded on its own. An exception stops the loop, keeps the
                    // entries added so far in the cache and skips opening MultipleResultsActivity.
                    val credential = EntryCrypto.decodeEntry(applicationContext, ciphertext)
                    CredentialCache.instance.add(credential)
                }
                // MultipleResultsActivity is started only after every line has decoded.
                val resultIntent = Intent(this, MultipleResultsActivity::class.java)
                startActivityForResult(resultIntent, RESULT_IDENTIFIER)
            } catch (ex: Exception) {
                Log.e(TAG, "error opening file", ex)
                Toast.makeText(this@MainActivity, ex.localizedMessage, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Inner class, so onPostExecute can call showSourceDialog on the enclosing activity.
     */
    inner class SplashDelayTask : AsyncTask<AlertDialog, Void?, Boolean>() {
        private var dialog: AlertDialog? = null
        override fun doInBackground(vararg params: AlertDialog): Boolean {
            // Stored on the background thread and read later in onPostExecute on the main thread.
            dialog = params[0]
            //sleep for 5 seconds while rendering the alert dialog
            Thread.sleep(5000)
            return true
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            // Dismissing an already closed dialog is harmless, so this works whether or not the
            // user pressed the button.
            dialog?.dismiss()
            // Shows the decode source dialog after the delay, ending the non-pro path in the same
            // place as the pro path.
            showSourceDialog()
        }
    }
}
