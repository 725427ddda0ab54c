/*
 * Looks up the scanner activity's QR reader view and progress bar in a view tree and assigns them
 * to its fields, then nulls those fields on unbind so the activity no longer holds the views.
 */
package com.briridor.mobileapp.ui.scanner;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briridor.mobileapp.R;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

public class QrScannerActivity_ViewBinding implements Unbinder {
  private QrScannerActivity target;

  public QrScannerActivity_ViewBinding(QrScannerActivity target) {
    // Uses the window's decor view as the search root, so both views are found anywhere in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  public QrScannerActivity_ViewBinding(QrScannerActivity target, View source) {
    this.target = target;

    target.qrCodeReaderView = Utils.findRequiredViewAsType(source, R.id.qrdecoderview,
        "field 'qrCodeReaderView'", QRCodeReaderView.class);
    target.pbQrCode = Utils.findRequiredViewAsType(source, R.id.pbQrCode, "field 'pbQrCode'",
        ProgressBar.class);
  }

  @Override
  public void unbind() {
    QrScannerActivity target = this.target;
    // A second unbind call throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrCodeReaderView = null;
    target.pbQrCode = null;
  }
}
