/*
 * Holds the ScrollView root of the activity_register layout and its eight required children: four
 * text inputs, a progress bar, error text, and register and back controls. inflate creates the
 * tree, then bind resolves every ID, throwing on the first one that is absent, before the private
 * constructor stores the views. The fields never change afterwards, and getRoot returns the
 * ScrollView.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as TextView rather than Button, so only TextView methods are reachable on it without a
   * cast.
   */
  @NonNull
  public final TextView backButton;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final EditText passwordConfirmationInput;

  @NonNull
  public final EditText passwordInput;

  /**
   * Only the reference is held; its visibility stays whatever the layout sets until a caller
   * changes it.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final EditText usernameInput;

  /**
   * Parameter order must match the argument list in bind, since both list the same eight views in
   * field order.
   */
  private ActivityRegisterBinding(@NonNull ScrollView rootView, @NonNull TextView backButton,
      @NonNull EditText emailInput, @NonNull TextView errorText,
      @NonNull EditText passwordConfirmationInput, @NonNull EditText passwordInput,
      @NonNull ProgressBar progress, @NonNull Button registerButton,
      @NonNull EditText usernameInput) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emailInput = emailInput;
    this.errorText = errorText;
    this.passwordConfirmationInput = passwordConfirmationInput;
    this.passwordInput = passwordInput;
    this.progress = progress;
    this.registerButton = registerButton;
    this.usernameInput = usernameInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView on a null parent
   * throws NullPointerException.
   */
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the returned view is always the layout root that bind expects, even when a
    // parent is given for layout params.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's ScrollView root, or the cast at the end throws
   * ClassCastException.
   */
  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Tracks the current lookup so the error path can name the view that was not found.
    int id;
    missingId: {
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.emailInput;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.passwordConfirmationInput;
      EditText passwordConfirmationInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordConfirmationInput == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.registerButton;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.usernameInput;
      EditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      // Reached only after all eight lookups have succeeded.
      return new ActivityRegisterBinding((ScrollView) rootView, backButton, emailInput, errorText,
          passwordConfirmationInput, passwordInput, progress, registerButton, usernameInput);
    }
    // Example: a layout without passwordConfirmationInput passes the first three lookups, breaks
    // on the fourth and never searches the rest; the message then ends with a name of the form
    // package:id/passwordConfirmationInput.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
