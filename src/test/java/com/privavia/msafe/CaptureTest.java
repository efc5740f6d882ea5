/*
 * Drives the QR scan from the main screen's decode menu into CaptureActivity, then feeds that
 * activity synthetic camera frames through Robolectric's shadow camera. startPreview fires the
 * surface callbacks so that the activity opens its camera, then returns that camera read from the
 * private field. frame builds an NV21 buffer with a QR code drawn into its luminance plane. The
 * tests then check which activity, if any, each frame starts and which toast it shows.
 */
package com.privavia.msafe;

import static com.privavia.msafe.TestSupport.idle;
import static com.privavia.msafe.TestSupport.latestToast;
import static com.privavia.msafe.TestSupport.setUpApp;
import static com.privavia.msafe.TestSupport.sourceDialogAfterSplash;
import static com.privavia.msafe.TestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.credentials.Credential;
import app.export.EntryCrypto;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privavia.msafe.activities.CaptureActivity;
import com.privavia.msafe.activities.MainActivity;
import com.privavia.msafe.activities.ResultActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private Activity app;

    @Before
    public void setUp() {
        app = setUpApp();
    }

    @Test
    public void theQrCodeSourceStartsTheScanAndAnEntrysCodeOpensIt() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.menu_decodePassword);
        AlertDialog source = sourceDialogAfterSplash();
        // Row 0 of the source dialog must read as the QR code label.
        assertEquals(app.getString(R.string.qrCode), source.getListView().getItemAtPosition(0));
        source.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("QR_CODE_MODE", scan.intent.getStringExtra("SCAN_MODE"));
        assertEquals(1, scan.requestCode);
        // Clearing the main screen's queue of started activities leaves no stale intent behind.
        shadowOf(main).clearNextStartedActivities();

        // CaptureActivity is built from the very intent the main screen sent.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Camera camera = startPreview(capture);
        shadowOf(camera).invokePreviewCallback(frame(null)); // no code yet: the scan goes on
        assertNull(shadowOf(capture).getNextStartedActivity());
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(EntryCrypto.encodeEntry(
                new Credential("mail", "ann", "pw1", "n1"), false, capture)));
        Intent shown = shadowOf(capture).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), shown.getComponent().getClassName());
        // NEW is read with a default of true, so the expected false shows that the extra was set.
        assertEquals("mail ann pw1 false", shown.getStringExtra("SERVICE") + " " + shown.getStringExtra("USERNAME")
                + " " + shown.getStringExtra("PASSWORD") + " " + shown.getBooleanExtra("NEW", true));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void aQrCodeOfOtherTextShowsTheDecryptionWarning() throws Exception {
        // Built directly here, without going through the main screen.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // "hello" reads as a QR code but is no entry, so decoding it throws and the activity shows
        // the decryption warning instead of starting anything.
        shadowOf(startPreview(capture)).invokePreviewCallback(frame("hello"));
        assertEquals(app.getString(R.string.decryptionFailedWarning), latestToast());
        assertNull(shadowOf(capture).getNextStartedActivity());
    }

    /** The free edition shows its splash for 5 s (a real sleep) before the source dialog. */
    private static Camera startPreview(CaptureActivity capture) throws Exception {
        // setContentView made the SurfaceView the only child of the content frame.
        SurfaceView view = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Calling surfaceCreated on each registered callback runs CaptureActivity.surfaceCreated,
        // which opens the camera and starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The Kotlin property camera is stored in a private field of the same name; reading it
        // yields the shadowed Camera whose preview callback is the activity.
        Field camera = CaptureActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(capture);
    }

    /** A 640x480 NV21 preview frame, white, with the QR code of text (if any) drawn in black. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds a full-size Y plane followed by interleaved V and U samples at half that
        // size: 640 * 480 + 640 * 480 / 2 = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 0xFF makes every luminance sample white; the luminance source never reads the chroma
        // bytes.
        Arrays.fill(nv21, (byte) 0xFF);
        if (text != null) {
            // A 400 by 400 code fits inside the 640 by 480 frame.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (code.get(x, y)) {
                        // Only the Y plane is written, offset by 120 and 40 to centre the code:
                        // (640 - 400) / 2 = 120 and (480 - 400) / 2 = 40.
                        nv21[(y + 40) * 640 + x + 120] = 0;
                    }
                }
            }
        }
        return nv21;
    }
}
