/*
 * Gives typed access to the dialog_qr_code layout: a LinearLayout root holding one ImageView and
 * three TextViews. Both inflate overloads build the layout and pass its root to bind. bind finds
 * each child by ID and builds the binding only once all four exist; otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

public final class DialogQrCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView qrImage;

  @NonNull
  public final TextView qrSubtitleText;

  @NonNull
  public final TextView qrTitleText;

  @NonNull
  public final TextView qrWarningText;

  private DialogQrCodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView qrImage,
      @NonNull TextView qrSubtitleText, @NonNull TextView qrTitleText,
      @NonNull TextView qrWarningText) {
    this.rootView = rootView;
    this.qrImage = qrImage;
    this.qrSubtitleText = qrSubtitleText;
    this.qrTitleText = qrTitleText;
    this.qrWarningText = qrWarningText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the root's layout attributes be read as
    // parameters for that parent type, while actually adding the root is left to attachToParent.
    View root = inflater.inflate(R.layout.dialog_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrCodeBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the view that was missing.
    // If qrImage is found but qrSubtitleText is not, the message names qrSubtitleText and the
    // later IDs are never checked.
    missingId: {
      id = R.id.qrImage;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      id = R.id.qrSubtitleText;
      TextView qrSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (qrSubtitleText == null) {
        break missingId;
      }

      id = R.id.qrTitleText;
      TextView qrTitleText = ViewBindings.findChildViewById(rootView, id);
      if (qrTitleText == null) {
        break missingId;
      }

      id = R.id.qrWarningText;
      TextView qrWarningText = ViewBindings.findChildViewById(rootView, id);
      if (qrWarningText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new DialogQrCodeBinding((LinearLayout) rootView, qrImage, qrSubtitleText, qrTitleText,
          qrWarningText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
