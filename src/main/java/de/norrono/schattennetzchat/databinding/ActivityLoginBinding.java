/*
 * Wraps the login screen's inflated view tree and exposes its child views as typed, non-null
 * fields. Both inflate overloads inflate without attaching, add the root to the parent themselves
 * when asked, and then hand the root to bind. bind looks up each id in a fixed order and builds
 * the binding only when every view is found. The first missing id stops the lookup and is reported
 * by its resource name.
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

/**
 * Binding for activity_login. Instances come only from inflate or bind, and bind requires all six
 * ids to be present under the root.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final EditText loginInput;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final ProgressBar progress;

  /**
   * Typed as TextView, so the layout may supply any TextView subclass, a Button included.
   */
  @NonNull
  public final TextView registerLink;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextView errorText,
      @NonNull Button loginButton, @NonNull EditText loginInput, @NonNull EditText passwordInput,
      @NonNull ProgressBar progress, @NonNull TextView registerLink) {
    this.rootView = rootView;
    this.errorText = errorText;
    this.loginButton = loginButton;
    this.loginInput = loginInput;
    this.passwordInput = passwordInput;
    this.progress = progress;
    this.registerLink = registerLink;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params of the XML root are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which bind needs, rather
    // than the parent. attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still names the view that was not found.
    int id;
    // Any break here skips the constructor call and falls through to the error path below the
    // block.
    missingId: {
      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginInput;
      EditText loginInput = ViewBindings.findChildViewById(rootView, id);
      if (loginInput == null) {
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

      id = R.id.registerLink;
      TextView registerLink = ViewBindings.findChildViewById(rootView, id);
      if (registerLink == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView; any other root throws
      // ClassCastException.
      return new ActivityLoginBinding((ScrollView) rootView, errorText, loginButton, loginInput,
          passwordInput, progress, registerLink);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
