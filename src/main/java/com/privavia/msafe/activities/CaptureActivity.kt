/*
 * Runs a full-screen camera preview and tries to read a QR code from each frame. The first frame
 * that holds a code stops the frame callbacks and is decoded as an entry. If that works,
 * ResultActivity opens with the entry's fields; otherwise a warning toast shows. The activity
 * finishes in both cases. The camera is opened once the preview surface exists and released on
 * pause.
 */
package com.privavia.msafe.activities

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.export.EntryCrypto
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.privavia.msafe.R

/**
 * Scans the camera preview for a QR code and opens the entry it holds in [ResultActivity].
 */
@Suppress("DEPRECATION")
class CaptureActivity : AppCompatActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    private lateinit var surfaceView: SurfaceView
    private var camera: Camera? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the preview out of screenshots and off non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        surfaceView = SurfaceView(this)
        surfaceView.holder.addCallback(this)
        setContentView(surfaceView)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Camera.open() with no id takes the first back-facing camera; its frames then arrive in
        // onPreviewFrame.
        camera = Camera.open().apply {
            setPreviewDisplay(holder)
            setPreviewCallback(this@CaptureActivity)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // Only the luminance plane of the frame is read, uncropped from (0, 0) over the full
        // preview size.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            // A frame without a readable code is dropped, and the next frame is tried.
            return
        }
        // The first code found ends the scan, whether or not it decrypts.
        camera.setPreviewCallback(null)
        try {
            val credential = EntryCrypto.decodeEntry(this, text)
            startActivity(Intent(this, ResultActivity::class.java)
                .putExtra("SERVICE", credential.site)
                .putExtra("USERNAME", credential.username)
                .putExtra("PASSWORD", credential.password)
                .putExtra("NOTES", credential.notes)
                .putExtra("NEW", false))
        } catch (e: Exception) {
            // Any failure while decoding the entry lands here, not only a decryption error.
            Toast.makeText(this, R.string.decryptionFailedWarning, Toast.LENGTH_LONG).show()
        }
        finish()
    }

    override fun onPause() {
        super.onPause()
        // The camera is released here, not in surfaceDestroyed, and the field is cleared so that a
        // later pause does nothing.
        camera?.let {
            it.setPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
    }
}
