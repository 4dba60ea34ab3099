/*
 * Binds the activity_tutorial layout: a LinearLayout root with navigation buttons, a scroll
 * container and several text views. inflate builds the tree and passes it to bind, which looks up
 * all ten children in field order and constructs the binding only once each one is found. A
 * missing ID ends in a NullPointerException that names it. The fields are final, so one binding
 * always refers to the same view objects.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

public final class ActivityTutorialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as Button here, unlike the back control in the register binding, which is a TextView.
   */
  @NonNull
  public final Button backButton;

  /**
   * contentScroll is a ScrollView inside the LinearLayout root, not the root itself; scrolling it,
   * for example back to the top, goes through this field.
   */
  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final Button skipButton;

  /**
   * stepText, progressText, symbolText, tipText and titleText are separate TextViews; this class
   * sets no text on them, so their content stays as the layout defines it until a caller sets it.
   */
  @NonNull
  public final TextView stepText;

  @NonNull
  public final TextView symbolText;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView titleText;

  /**
   * Private so that instances come only from bind; its parameter order matches the field order and
   * the argument list at the end of bind.
   */
  private ActivityTutorialBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull ScrollView contentScroll, @NonNull TextView descriptionText,
      @NonNull Button nextButton, @NonNull TextView progressText, @NonNull Button skipButton,
      @NonNull TextView stepText, @NonNull TextView symbolText, @NonNull TextView tipText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.contentScroll = contentScroll;
    this.descriptionText = descriptionText;
    this.nextButton = nextButton;
    this.progressText = progressText;
    this.skipButton = skipButton;
    this.stepText = stepText;
    this.symbolText = symbolText;
    this.tipText = tipText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root's layout_ attributes are ignored by the inflater.
   */
  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, or addView throws NullPointerException.
   */
  @NonNull
  public static ActivityTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root, then attaches it by hand
    // when asked.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's LinearLayout root; any other root class makes the final cast
   * throw ClassCastException.
   */
  @NonNull
  public static ActivityTutorialBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it holds the ID that returned null.
    int id;
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      // contentScroll is resolved among the root's descendants like the other views; a view with
      // this ID but of another class throws ClassCastException here.
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.stepText;
      TextView stepText = ViewBindings.findChildViewById(rootView, id);
      if (stepText == null) {
        break missingId;
      }

      id = R.id.symbolText;
      TextView symbolText = ViewBindings.findChildViewById(rootView, id);
      if (symbolText == null) {
        break missingId;
      }

      id = R.id.tipText;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when every one of the ten lookups has found a view.
      return new ActivityTutorialBinding((LinearLayout) rootView, backButton, contentScroll,
          descriptionText, nextButton, progressText, skipButton, stepText, symbolText, tipText,
          titleText);
    }
    // Example: if tipText is absent, the first eight lookups pass, the break leaves id at
    // R.id.tipText, and the message ends with a name of the form package:id/tipText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
