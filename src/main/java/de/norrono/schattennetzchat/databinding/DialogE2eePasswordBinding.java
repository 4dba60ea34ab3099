/*
 * Binds the dialog_e2ee_password layout: a LinearLayout root holding an explanation text, a
 * fingerprint text and two password inputs. inflate builds the tree and bind resolves all four
 * children, throwing on the first missing one, before the private constructor stores them. getRoot
 * returns the LinearLayout for the caller to place wherever the dialog content goes.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

public final class DialogE2eePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView e2eeExplanationText;

  @NonNull
  public final TextView e2eeFingerprintText;

  /**
   * Both password fields are bound but never compared here; checking that the repeat matches is
   * left to whoever reads them.
   */
  @NonNull
  public final EditText e2eePasswordInput;

  @NonNull
  public final EditText e2eePasswordRepeatInput;

  /**
   * Private so that instances come only from bind, which guarantees all four views are non-null.
   */
  private DialogE2eePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView e2eeExplanationText, @NonNull TextView e2eeFingerprintText,
      @NonNull EditText e2eePasswordInput, @NonNull EditText e2eePasswordRepeatInput) {
    this.rootView = rootView;
    this.e2eeExplanationText = e2eeExplanationText;
    this.e2eeFingerprintText = e2eeFingerprintText;
    this.e2eePasswordInput = e2eePasswordInput;
    this.e2eePasswordRepeatInput = e2eePasswordRepeatInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogE2eePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static DialogE2eePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so bind receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_e2ee_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's LinearLayout root, or the cast throws ClassCastException;
   * lookups stop at the first view not found.
   */
  @NonNull
  public static DialogE2eePasswordBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so the error message names the first view that was
    // missing.
    int id;
    missingId: {
      id = R.id.e2eeExplanationText;
      TextView e2eeExplanationText = ViewBindings.findChildViewById(rootView, id);
      if (e2eeExplanationText == null) {
        break missingId;
      }

      id = R.id.e2eeFingerprintText;
      TextView e2eeFingerprintText = ViewBindings.findChildViewById(rootView, id);
      if (e2eeFingerprintText == null) {
        break missingId;
      }

      id = R.id.e2eePasswordInput;
      EditText e2eePasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (e2eePasswordInput == null) {
        break missingId;
      }

      id = R.id.e2eePasswordRepeatInput;
      EditText e2eePasswordRepeatInput = ViewBindings.findChildViewById(rootView, id);
      if (e2eePasswordRepeatInput == null) {
        break missingId;
      }

      return new DialogE2eePasswordBinding((LinearLayout) rootView, e2eeExplanationText,
          e2eeFingerprintText, e2eePasswordInput, e2eePasswordRepeatInput);
    }
    // Example: without e2eeFingerprintText, the first lookup passes and the second breaks, so the
    // message ends with a name of the form package:id/e2eeFingerprintText, and neither password
    // input is searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
