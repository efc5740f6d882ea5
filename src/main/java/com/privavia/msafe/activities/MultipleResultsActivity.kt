/*
 * Lists the credentials held by a CredentialAdapter, opens a tapped one in EncodeActivity, and
 * exports either the checked rows or every row to a QR-code PDF, device storage or an NFC tag.
 * Both the contextual action bar and the bottom navigation open the same target dialog, which
 * calls one of three export methods and then finishes the activity. The adapter is built in
 * onResume, so clicks and exports depend on a resume that was not timed out. Each export ends the
 * stored action mode.
 */
package com.privavia.msafe.activities

import android.content.Intent
import android.nfc.NfcAdapter
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import adapter.CredentialAdapter
import app.credentials.CredentialCache
import app.export.EntryActions
import app.export.PdfExport
import app.export.SessionManager

import com.privavia.msafe.R
import com.google.android.material.bottomnavigation.BottomNavigationView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Displays the list of credentials found in a multi-credential NFC tag.
 *
 * Tapping a single credential opens [EncodeActivity] for that credential.
 * Long-pressing enters selection mode with a contextual action bar for
 * exporting selected (or all) credentials to device storage, NFC tag,
 * or QR code.
 */
class MultipleResultsActivity : AppCompatActivity() {
    private var listView:      ListView?            = null
    /**
     * Created anew on every resume that is not timed out, and dereferenced with !! by clicks and
     * exports.
     */
    private var adapter:       CredentialAdapter?   = null
    /**
     * Stored when the contextual bar is created; it stays null if only the bottom navigation was
     * used, so the exports' ?.finish() does nothing then.
     */
    private var actionMode:    ActionMode?          = null
    private var nfcAdapter:    NfcAdapter?          = null
    private var nfcSupported:  Boolean              = false

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps thumbnail.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.multiple_results)
        setTitle(R.string.tagContents)

        nfcSupported = packageManager.hasSystemFeature(
            android.content.pm.PackageManager.FEATURE_NFC)
        // Without the NFC feature nfcAdapter stays null, and the tag target is never offered.
        if (nfcSupported) nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        listView = findViewById(R.id.listview)
        // Multiple-modal mode makes a long press start the action mode handled by the listener
        // below.
        listView!!.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE_MODAL

        // Tapping a credential opens it in EncodeActivity
        listView!!.setOnItemClickListener { parent, _, position, _ ->
            openEncodeActivity(parent, null, position, 0)
        }

        // Long-press enters contextual selection mode
        listView!!.setMultiChoiceModeListener(object : AbsListView.MultiChoiceModeListener {

            override fun onItemCheckedStateChanged(
                    mode: ActionMode, position: Int, id: Long, checked: Boolean) {
                val n = listView!!.checkedItemCount
                // With 1 checked the singular string is used; with 3 checked every "#1" in the
                // plural string becomes "3". At 0 the method returns and leaves the title
                // unchanged.
                mode.title = when {
                    n == 1 -> getString(R.string.selectedSingular)
                    n > 1  -> Regex("#1").replace(
                                getString(R.string.selectedPlural), n.toString())
                    else   -> return
                }
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.multiple_results_cab, menu)
                actionMode = mode
                // Returning true lets the action mode start.
                return true
            }

            // False reports that the menu needed no update.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                if (item.itemId == R.id.action_savePasswords) {
                    // Labels and string ids are built in parallel, so a dialog row indexes the
                    // matching id: with NFC, row 0 is QR code, row 1 device and row 2 tag.
                    val targets       = mutableListOf(
                        getString(R.string.qrCode), getString(R.string.device))
                    val targetIds     = mutableListOf(R.string.qrCode, R.string.device)
                    if (nfcSupported && nfcAdapter != null) {
                        targets   += getString(R.string.tag)
                        targetIds += R.string.tag
                    }
                    val t  = targets.toTypedArray()
                    val id = targetIds.toTypedArray()
                    MaterialAlertDialogBuilder(this@MultipleResultsActivity)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.targetSelection)
                        .setSingleChoiceItems(t, 0) { _, _ -> }
                        .setNegativeButton(R.string.button_cancel) { _, _ -> }
                        .setPositiveButton(R.string.button_ok) { di, _ ->
                            val checked = (di as AlertDialog).listView
                                    .checkedItemPosition
                            // With no row checked the dialog closes without exporting.
                            if (checked == ListView.INVALID_POSITION) return@setPositiveButton
                            when (id[checked]) {
                                R.string.tag    -> exportToTag(allItems = false)
                                R.string.qrCode -> exportToQrCode(allItems = false)
                                R.string.device -> exportToDevice(allItems = false)
                                else            -> return@setPositiveButton
                            }
                            // Runs after the export returns, even if it showed an error Toast.
                            finish()
                        }
                        .show()
                    return true
                }
                // Any other contextual item is not consumed.
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode) {}
        })

        findViewById<BottomNavigationView>(R.id.bottom_navigation)
            .setOnNavigationItemSelectedListener { handleSaveMenuItem(it) }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume; on timeout the list is hidden and a non-cancelable dialog
        // closes the activity when OK is pressed.
        if (SessionManager.isTimedOut()) {
            listView!!.visibility = View.GONE
            MaterialAlertDialogBuilder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.msg_timeout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok) { _, _ -> finish() }
                    .show()
        } else {
            listView!!.visibility = View.VISIBLE
            // A fresh adapter is built on each resume, including a return from EncodeActivity.
            adapter = CredentialAdapter(this)
            listView!!.adapter = adapter
            adapter!!.notifyDataSetChanged()
        }
    }

    // ── Intent handlers ───────────────────────────────────────────────────

    private fun openEncodeActivity(parent: AdapterView<*>, view: View?,
                                   position: Int, id: Long) {
        // The credential id comes from the adapter row at the tapped position; the other
        // parameters are not used.
        startActivityForResult(
            Intent(this, EncodeActivity::class.java).apply {
                putExtra("CREDENTIAL_ID", adapter!!.getCredential(position).id)
                putExtra("TEMPORARY", true)
                putExtra("NEW", false)
            }, 1)
    }

    private fun handleSaveMenuItem(item: MenuItem): Boolean {
        // Only this item opens the dialog, yet the method returns true for every item, so any
        // selection is accepted.
        if (item.itemId == R.id.action_saveAllPasswords) {
            val targets   = mutableListOf(getString(R.string.qrCode),
                                          getString(R.string.device))
            val targetIds = mutableListOf(R.string.qrCode, R.string.device)
            if (nfcSupported && nfcAdapter != null) {
                targets   += getString(R.string.tag)
                targetIds += R.string.tag
            }
            val t  = targets.toTypedArray()
            val id = targetIds.toTypedArray()
            MaterialAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.targetSelection)
                .setSingleChoiceItems(t, 0) { _, _ -> }
                .setNegativeButton(R.string.button_cancel) { _, _ -> }
                .setPositiveButton(R.string.button_ok) { di, _ ->
                    val checked = (di as AlertDialog).listView.checkedItemPosition
                    // Same flow as the contextual path, but every export covers all rows.
                    if (checked != ListView.INVALID_POSITION) {
                        when (id[checked]) {
                            R.string.tag    -> exportToTag(allItems = true)
                            R.string.qrCode -> exportToQrCode(allItems = true)
                            R.string.device -> exportToDevice(allItems = true)
                            else            -> return@setPositiveButton
                        }
                        finish()
                    }
                }
                .show()
        }
        return true
    }

    /**
     * Each export chooses ids the same way: all of the adapter's ids, or those at the list's
     * checked positions. Any exception is shown as a long Toast with its message, and the finally
     * block ends the action mode either way.
     */
    private fun exportToDevice(allItems: Boolean) {
        try {
            val ids = if (allItems) adapter!!.allIds()
                      else adapter!!.checkedIds(listView!!.checkedItemPositions)
            // The ids are resolved to credentials through the shared cache before saving.
            EntryActions.saveEntries(this, CredentialCache.instance.getByIds(ids))
        } catch (e: Exception) { Toast.makeText(this, e.message, Toast.LENGTH_LONG).show() }
        finally { actionMode?.finish() }
    }

    private fun exportToTag(allItems: Boolean) {
        try {
            val ids = if (allItems) adapter!!.allIds()
                      else adapter!!.checkedIds(listView!!.checkedItemPositions)
            // Unlike the other two exports, this one passes ids rather than credentials.
            EntryActions.encodeToNfc(this, ids, true)
        } catch (e: Exception) { Toast.makeText(this, e.message, Toast.LENGTH_LONG).show() }
        finally { actionMode?.finish() }
    }

    private fun exportToQrCode(allItems: Boolean) {
        try {
            val ids  = if (allItems) adapter!!.allIds()
                       else adapter!!.checkedIds(listView!!.checkedItemPositions)
            // A PDF is built from the resolved credentials and its URI is handed to the share
            // call.
            val uri  = EntryActions.exportPdfUri(this, CredentialCache.instance.getByIds(ids))
            PdfExport.sharePdf(this, uri, null)
        } catch (e: Exception) { Toast.makeText(this, e.message, Toast.LENGTH_LONG).show() }
        finally { actionMode?.finish() }
    }
}
