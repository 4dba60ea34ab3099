/*
 * Binds the activity_qr_scanner layout, whose FrameLayout root must hold one required
 * DecoratedBarcodeView. The two inflate methods and bind follow the same path as the larger
 * bindings, with just one lookup.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import de.norrono.schattennetzchat.R;

public final class ActivityQrScannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Only the reference is held; this class never starts or stops the camera view.
   */
  @NonNull
  public final DecoratedBarcodeView zxingBarcodeScanner;

  private ActivityQrScannerBinding(@NonNull FrameLayout rootView,
      @NonNull DecoratedBarcodeView zxingBarcodeScanner) {
    this.rootView = rootView;
    this.zxingBarcodeScanner = zxingBarcodeScanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_qr_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrScannerBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup the labeled block still gives the common failure path. A missing
    // zxing_barcode_scanner ID produces "Missing required view with ID: " plus the full resource
    // name.
    missingId: {
      id = R.id.zxing_barcode_scanner;
      DecoratedBarcodeView zxingBarcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (zxingBarcodeScanner == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or this cast throws ClassCastException.
      return new ActivityQrScannerBinding((FrameLayout) rootView, zxingBarcodeScanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
