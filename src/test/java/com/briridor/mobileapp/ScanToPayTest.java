/*
 * Exercises scan to pay without a real camera. The scan link makes MainActivity ask for the camera
 * permission or, once it is granted, start QrScannerActivity for result 1001. The test then feeds
 * the scanner's reader view one synthetic preview frame that holds a QR code. Last, it hands the
 * scanner's result back to MainActivity, which loads the scanned text only when it is a web link.
 */
package com.briridor.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.briridor.mobileapp.ui.scanner.QrScannerActivity;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

/** Scan to pay: MainActivity's link, the camera permission, the scanner and the scanned link loaded. */
@RunWith(RobolectricTestRunner.class)
public class ScanToPayTest {

    static final String SCAN_LINK = "https://market.example/app/scan_to_pay2.php";
    /**
     * The frame is built at this size and the reader view's surface is given the same size, so the
     * decoder reads the frame at the size it was set up for.
     */
    static final int WIDTH = 640, HEIGHT = 480;

    private final Application application = RuntimeEnvironment.getApplication();

    /** The device's back camera; the decoding runs at once where the scanner hands it off. */
    @Before
    public void camera() {
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A camera preview frame (NV21) that shows a QR code carrying the text. */
    static byte[] frame(String text) throws Exception {
        // The 400x400 code is placed with its top left corner at (120, 40), which centres it in
        // the 640x480 frame: (640-400)/2 = 120 and (480-400)/2 = 40.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds a full-size luma plane (640*480 = 307200 bytes) followed by chroma at quarter
        // resolution, 460800 bytes in all. Only luma is drawn, and 128 leaves the chroma neutral.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int cx = x - 120, cy = y - 40;
                boolean dark = cx >= 0 && cy >= 0 && cx < 400 && cy < 400 && code.get(cx, cy);
                // Only the luma byte at y * WIDTH + x is written: dark modules get 0, and
                // everything else, including the code's quiet zone, gets 255.
                nv21[y * WIDTH + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Opens the scanner from MainActivity's link, shows it a QR code, and hands its result back. */
    static MainActivity scan(String text) throws Exception {
        MainActivity main = MainActivityTest.start("ABC123");
        // The permission is granted up front so that the tap starts the scanner directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(MainActivityTest.tap(main, SCAN_LINK));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, opened.requestCode);

        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, opened.intent).setup().get();
        QRCodeReaderView camera = scanner.findViewById(R.id.qrdecoderview);
        // getSurface is overridden to return a real Surface, which the reader view gets during its
        // camera setup.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // The surface is created and then changed, the order a real surface goes through, so the
        // preview is set up at WIDTH x HEIGHT before the frame arrives. The frame is passed with
        // no Camera.
        camera.surfaceCreated(holder);
        camera.surfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
        camera.onPreviewFrame(frame(text), null);
        // Runs the posted decode result, after which the scanner has set its result and finished.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scanner.isFinishing());
        // Delivers the scanner's result code and link extra to MainActivity as the system would.
        shadowOf(main).receiveResult(opened.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return main;
    }

    @Test
    public void scannedWebLinkLoadsInTheWebView() throws Exception {
        MainActivity main = scan("https://market.example/app/pay.php?to=42");
        assertEquals("https://market.example/app/pay.php?to=42", shadowOf(main.mWebView).getLastLoadedUrl());
    }

    @Test
    public void scannedPlainTextIsNotLoaded() throws Exception {
        MainActivity main = scan("PAY 42 TO SHOP");
        // Text that is not a web link is dropped, so the last load is still the home URL with the
        // referrer query.
        assertEquals(MainActivityTest.HOME + "?fcm=ABC123", shadowOf(main.mWebView).getLastLoadedUrl());
    }

    @Test
    public void cameraPermissionIsAskedAndOnlyAGrantOpensTheScanner() {
        MainActivity main = MainActivityTest.start("ABC123");
        assertTrue(MainActivityTest.tap(main, SCAN_LINK));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // A denial starts nothing, and the same request answered with a grant starts the scanner.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(QrScannerActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
