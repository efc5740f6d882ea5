/*
 * Runs first-time setup. A welcome dialog leads to a set-password dialog, and the set-password
 * dialog's OK button stays disabled until both fields match and hold at least three characters.
 * Accepting writes the main password to the credential store, marks setup done in preferences,
 * unlocks the session and opens the main screen. Cancelling finishes the activity. The window is
 * flagged secure, which keeps its contents out of screenshots and the recent-apps preview.
 */
package com.privavia.msafe.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.credentials.CredentialStore
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.export.Preferences
import app.export.SessionManager
import com.privavia.msafe.R

class FirstLaunchActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    setContentView(R.layout.empty)

    // The welcome dialog cannot be cancelled, so its OK button is the only way on to the password
    // dialog.
    MaterialAlertDialogBuilder(this)
      .setTitle(R.string.app_name)
      .setCancelable(false)
      .setIcon(R.drawable.ic_launcher)
      .setMessage(R.string.firstLaunchTextReady)
      .setPositiveButton(R.string.button_ok)
        { _, _ -> showSetPasswordDialog() }
      .show()
  }

  /**
   * Enables OK only for a password of at least three characters that equals its confirmation. For
   * example, "ab"/"ab" stays disabled, "abc"/"abc" enables it, and "abc"/"abd" disables it again.
   */
  private fun updateButtonEnabled(password: String, confirm:String, button: Button) {
    if(password.length < 3 || password != confirm)
      button.isEnabled = false
    else
      button.isEnabled = true
  }

  private fun savePassword(password: String) {
    Log.d(TAG, "setting new password")
    // The first-launch flag is set only after the password is written, so a failed write leaves
    // setup to run again.
    val db = CredentialStore(this)
    db.openDatabase()
    db.updateMainPassword(password)
    db.close()
    Preferences.setFirstLaunchDone()
    Toast.makeText(this, R.string.passwordSaved, Toast.LENGTH_LONG).show()
    val main = Intent(this, MainActivity::class.java)
    // The session is unlocked just before MainActivity starts, as the login paths also do.
    SessionManager.unlock()
    startActivity(main)
  }

  /*
  SET PASSWORD DIALOG
   */
  private fun cancelSetup() {
    Log.d(TAG, "canceled")
    finish()
  }

  private fun showSetPasswordDialog() {
    val alert = MaterialAlertDialogBuilder(this)
      .setIcon(R.drawable.ic_launcher)
      .setTitle(R.string.setPassword)
      .setView(R.layout.set_password)
      .setCancelable(false)
      .setNegativeButton(R.string.button_cancel)
        { _, _ -> cancelSetup() }
      .setPositiveButton(R.string.button_ok)
        { di, _ ->
          val dialogAlert = di as AlertDialog
          // The field is read from the dialog passed to the listener, because the layout is
          // inflated into the dialog rather than into the activity.
          val passwordField = dialogAlert.findViewById<EditText>(R.id.editTextPassword)
          val password = passwordField!!.text.toString()
          savePassword(password)
        }
      .show()

    // AlertDialog creates its buttons only when shown, so OK is fetched and disabled after show().
    // It starts disabled because both fields begin empty.
    val okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE)
    okButton.isEnabled = false

    val confirmField = alert.findViewById<EditText>(R.id.editTextPasswordConfirm)
    val passwordField = alert.findViewById<EditText>(R.id.editTextPassword)
    // Both fields get a watcher that re-checks the pair, so editing either one keeps the OK
    // button's state current.
    passwordField!!.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        updateButtonEnabled(passwordField.text.toString(),
          confirmField!!.text.toString(),
          okButton)
      }
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    confirmField!!.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        updateButtonEnabled(passwordField.text.toString(),
          confirmField.text.toString(),
          okButton)
      }
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
  }

  companion object {
    private val TAG = FirstLaunchActivity::class.java.simpleName
  }
}
