/*
 * Sets up the reader view once at creation, then ties the camera to the resumed state: it starts
 * on every resume and stops on every pause. The first decoded text becomes the result and ends the
 * screen.
 */
package com.briridor.mobileapp.ui.scanner;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briridor.mobileapp.R;
import com.briridor.mobileapp.config.BaseActivity;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

/**
 * Reads a QR code from the back camera and returns its text as the extra "link" with RESULT_OK.
 * MainActivity starts it for result 1001. The camera runs only while the screen is resumed.
 */
public class QrScannerActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {

    @BindView(R.id.qrdecoderview)
    QRCodeReaderView qrCodeReaderView;

    @BindView(R.id.pbQrCode)
    ProgressBar pbQrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        ButterKnife.bind(this);

        // The listener, decoding and back camera are all set here, before onResume starts the
        // camera, so frames can be decoded from the first one on.
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.setBackCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The scanned text is logged at error level and returned unchanged; nothing here checks
        // that it is a URL.
        Log.e("qrCode", text);
        pbQrCode.setVisibility(View.VISIBLE);
        Intent intent = new Intent();
        intent.putExtra("link", text);
        // setResult must come before finish so that the caller receives RESULT_OK together with
        // the link extra.
        setResult(RESULT_OK, intent);
        finish();
    }
}
