/*
 * Unlocks the app. On start it may open first-time setup, then offers a biometric prompt when a
 * main password exists and biometrics are available, and otherwise focuses the password field. The
 * OK button checks the typed password through CredentialStore, which also keeps a count of
 * consecutive failures. The tenth failure wipes every stored credential and sends the user to
 * setup. A successful password or biometric login resets that count, unlocks SessionManager and
 * opens MainActivity. A bottom navigation bar offers help and a password reset that replaces the
 * main password and deletes all credentials. Each store access opens and closes the database
 * around a short run of calls.
 */
package com.privavia.msafe.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import app.credentials.CredentialCache
import app.credentials.CredentialStore
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.export.AppSetup
import app.export.Preferences
import app.export.SessionManager
import com.privavia.msafe.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.concurrent.Executor

class LoginActivity : AppCompatActivity(), View.OnClickListener {

  /**
   * These are held as fields because onClick and the biometric callbacks reach them after onCreate
   * has returned.
   */
  private var passwordField: EditText? = null
  private var okButton: Button? = null
  /**
   * Set only when the biometric branch in onCreate runs; otherwise they stay uninitialized and
   * must not be read.
   */
  private lateinit var executor: Executor
  private lateinit var biometricPrompt: BiometricPrompt
  private lateinit var promptInfo: BiometricPrompt.PromptInfo

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    setContentView(R.layout.login)
    AppSetup.initialize(this)

    passwordField = findViewById(R.id.editTextPassword)
    okButton = findViewById(R.id.buttonOk)
    okButton!!.setOnClickListener(this)

    // Setup is started on top of this activity, which is not finished and goes on with its own
    // setup below.
    if(Preferences.isFirstLaunch()) {
      startActivity(Intent(this, FirstLaunchActivity::class.java))
    }

    // Check if biometrics can be used
    val store = CredentialStore(this)
    store.openDatabase()
    val hasPassword = store.hasMainPassword()
    store.close()
    val biometricManager = BiometricManager.from(this)
    val canAuthenticate = biometricManager.canAuthenticate()

    // Show biometric dialog if possible
    if(hasPassword && canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
      executor = ContextCompat.getMainExecutor(this)

      biometricPrompt = BiometricPrompt(this, executor,
        object : BiometricPrompt.AuthenticationCallback() {
          // Reached for errors that end the prompt, including a tap on the "use password" negative
          // button. The password field then gets focus as the fallback.
          override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            Toast.makeText(applicationContext, errString, Toast.LENGTH_LONG)
              .show()
            showKeyboardFor(passwordField!!)
          }

          // Called when a biometric is not recognised; the keyboard is opened so the user can type
          // instead.
          override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            showKeyboardFor(passwordField!!)
          }

          override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            // Like a password success, this resets the counter of consecutive failures.
            val db = CredentialStore(this@LoginActivity)
            db.openDatabase()
            db.setLoginAttempts(0)
            db.close()
            val main = Intent(baseContext, MainActivity::class.java)
            SessionManager.unlock()
            startActivity(main)
          }
        })

      // Confirmation is turned off, so a recognised passive biometric unlocks without an extra
      // tap.
      promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle(getString(R.string.buttonLogin))
        .setNegativeButtonText(getString(R.string.usePasswordInstead))
        .setConfirmationRequired(false)
        .build()
      biometricPrompt.authenticate(promptInfo)
    }
    else {
      // or just show a keyboard on the password field
      showKeyboardFor(passwordField!!)
    }

    val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
    // Each handled item builds a dialog into dialogBuilder, and unknown items return early, so
    // show() is reached only once the builder is assigned. Returning true marks the item as
    // selected.
    bottomNavigation.setOnNavigationItemSelectedListener { item ->
      val dialogBuilder: AlertDialog.Builder
      when (item.itemId) {
        R.id.menu_help -> {
          dialogBuilder = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.app_name)
            .setIcon(R.drawable.ic_launcher)
            .setMessage(R.string.firstLaunchText)
            .setPositiveButton(R.string.button_ok)
              { _, _ -> }
        }
        // A reset goes through setNewPassword, which also deletes every stored credential, so a
        // warning is shown first.
        R.id.menu_resetPassword -> {
          dialogBuilder = MaterialAlertDialogBuilder(this)
            .setIcon(R.drawable.ic_launcher)
            .setTitle(R.string.warning)
            .setMessage(R.string.resetPasswordWarning)
            .setNegativeButton(R.string.button_cancel)
              { _, _ -> }
            .setPositiveButton(R.string.button_ok)
              { _, _ -> showSetPasswordDialog() }
        }
        else -> { return@setOnNavigationItemSelectedListener true }
      }
      dialogBuilder.show()
      true
    }
  }

  override fun onClick(v: View) {
    when(v.id) {
      R.id.buttonOk -> {
        // Whether a main password exists is read first and passed to checkPassword. The same flag
        // decides below whether the typed password becomes the stored main password.
        val password = passwordField!!.text.toString()
        val db = CredentialStore(this)
        db.openDatabase()
        val hasPassword = db.hasMainPassword()
        db.close()
        // check provided password
        db.openDatabase()
        val passwordOk = db.checkPassword(password, hasPassword)
        db.close()
        val mainIntent: Intent
        if (passwordOk) {
          db.openDatabase()
          db.setLoginAttempts(0)
          // With no main password yet, an accepted entry is stored as the main password, so the
          // first successful login sets it.
          if (!hasPassword)
            db.storeMainPassword(password)
          db.close()
          mainIntent = Intent(this, MainActivity::class.java)
          SessionManager.unlock()
        } else {
          db.openDatabase()
          // The attempt count includes this failure. After 8 stored failures it becomes 9, which
          // gives the last-attempt warning. After 3 it becomes 4, and "#1" in the message becomes
          // 6 remaining tries.
          var attempts = db.loginAttempts!! + 1
          db.close()
          if (attempts < 10) {
            val msg = if (attempts == 9) {
              getString(R.string.invalidPasswordLastAttempt)
            } else {
              getString(R.string.invalidPassword).replace("#1", Integer.toString(10 - attempts))
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            // just increment attempts
            db.openDatabase()
            db.setLoginAttempts(attempts)
            db.close()
            // Returning leaves the user on the login screen to try again, with the higher count
            // saved.
            return
          }
          // delete everything
          db.openDatabase()
          db.deleteAllCredentials()
          db.setLoginAttempts(0)
          db.close()
          // The cache is cleared as well, so credentials already loaded into memory are dropped
          // along with the stored ones.
          CredentialCache.instance.clear()
          Toast.makeText(this, getString(R.string.reset), Toast.LENGTH_LONG).show()
          mainIntent = Intent(this, FirstLaunchActivity::class.java)

        }
        startActivity(mainIntent)
      }
    }
  }

  // Utility function to focus and open the input method for a view
  private fun showKeyboardFor(inputField: View) {
    // The input method is asked to show only when the field actually took focus.
    if (inputField.requestFocus()) {
      val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT)
    }
  }

  /*
    SET PASSWORD DIALOG
   */
  private fun cancelSetup() {
    // Cancelling the reset only logs; the login screen stays open and the stored password is
    // unchanged.
    Log.d(TAG, "canceled")
  }

  /**
   * Same rule as first-time setup: at least three characters and equal to the confirmation. So
   * "abc"/"abc" enables OK and "abc"/"ab" disables it.
   */
  private fun updateButtonEnabled(password: String, confirm:String, button: Button) {
    if(password.length < 3 || password != confirm)
      button.isEnabled = false
    else
      button.isEnabled = true
  }



  /**
   * Unlike first-time setup, this replaces the main password and then deletes all stored
   * credentials within one open database session. It leaves the first-launch flag and the attempt
   * counter untouched.
   */
  private fun setNewPassword(password: String) {
    Log.d(TAG, "setting new password")
    val db = CredentialStore(this)
    db.openDatabase()
    db.updateMainPassword(password)
    Log.i(TAG,"deleting ALL credentials")
    db.deleteAllCredentials()
    db.close()
    Toast.makeText(this, R.string.passwordSaved, Toast.LENGTH_LONG).show()
    val main = Intent(this, MainActivity::class.java)
    SessionManager.unlock()
    startActivity(main)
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
              val passwordField = dialogAlert.findViewById<EditText>(R.id.editTextPassword)
              val password = passwordField!!.text.toString()
              setNewPassword(password)
            }
      .show()
    // Buttons exist only after show(), so OK is fetched and disabled here. The two watchers below
    // enable it once both fields agree.
    val okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE)
    okButton.isEnabled = false
    val confirmField = alert.findViewById<EditText>(R.id.editTextPasswordConfirm)
    val passwordField = alert.findViewById<EditText>(R.id.editTextPassword)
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
    private val TAG = LoginActivity::class.java.simpleName
  }
}
