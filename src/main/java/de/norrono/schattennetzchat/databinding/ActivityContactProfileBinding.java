/*
 * Gives typed access to the views of the contact profile layout. inflate builds the view tree,
 * adds it to a parent if asked, and always hands the root to bind. bind looks up fifteen child ids
 * in a fixed order and calls the private constructor only when every lookup succeeds, so a built
 * instance never holds a null field. A missing id ends bind with a NullPointerException naming
 * that id, and a root that is not a LinearLayout ends it with a ClassCastException.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

/**
 * Typed references to the views of activity_contact_profile. Views inside the nested ScrollView are
 * found as well, because each lookup searches the whole subtree below the root.
 */
public final class ActivityContactProfileBinding implements ViewBinding {
  /**
   * The layout's root view, returned by getRoot; it is what a caller passes to setContentView or
   * keeps as the attached child of a parent.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView avatarText;

  /**
   * Typed as TextView, so the layout may supply any TextView subclass, a Button included.
   */
  @NonNull
  public final TextView backButton;

  /**
   * bind assigns the lookup result to a Button local, so a view with this id of another type fails
   * there with ClassCastException.
   */
  @NonNull
  public final Button blockButton;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView installWarning;

  @NonNull
  public final TextView longText;

  @NonNull
  public final TextView noProfileText;

  @NonNull
  public final Button openChatButton;

  @NonNull
  public final TextView presenceText;

  /**
   * Like the Button fields, this one requires the view with its id to be an ImageView or a
   * subclass of it.
   */
  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final TextView roleText;

  @NonNull
  public final TextView shortText;

  @NonNull
  public final TextView statusEmojiText;

  @NonNull
  public final TextView usernameText;

  /**
   * Private, so bind is the only way to build an instance, and bind calls it only after all
   * fifteen lookups returned a view.
   */
  private ActivityContactProfileBinding(@NonNull LinearLayout rootView,
      @NonNull TextView avatarText, @NonNull TextView backButton, @NonNull Button blockButton,
      @NonNull TextView emailText, @NonNull TextView errorText, @NonNull TextView installWarning,
      @NonNull TextView longText, @NonNull TextView noProfileText, @NonNull Button openChatButton,
      @NonNull TextView presenceText, @NonNull ImageView profileImage, @NonNull TextView roleText,
      @NonNull TextView shortText, @NonNull TextView statusEmojiText,
      @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.avatarText = avatarText;
    this.backButton = backButton;
    this.blockButton = blockButton;
    this.emailText = emailText;
    this.errorText = errorText;
    this.installWarning = installWarning;
    this.longText = longText;
    this.noProfileText = noProfileText;
    this.openChatButton = openChatButton;
    this.presenceText = presenceText;
    this.profileImage = profileImage;
    this.roleText = roleText;
    this.shortText = shortText;
    this.statusEmojiText = statusEmojiText;
    this.usernameText = usernameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no parent to turn them into
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent, which is the view bind must receive.
    View root = inflater.inflate(R.layout.activity_contact_profile, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent; with null this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactProfileBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the first view that was not found.
    // Views later in the sequence are not checked.
    missingId: {
      id = R.id.avatarText;
      TextView avatarText = ViewBindings.findChildViewById(rootView, id);
      if (avatarText == null) {
        break missingId;
      }

      // Worked case: avatarText is found but this lookup returns null, so the break leaves id
      // equal to R.id.backButton and the exception names backButton.
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.blockButton;
      Button blockButton = ViewBindings.findChildViewById(rootView, id);
      if (blockButton == null) {
        break missingId;
      }

      id = R.id.emailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.installWarning;
      TextView installWarning = ViewBindings.findChildViewById(rootView, id);
      if (installWarning == null) {
        break missingId;
      }

      id = R.id.longText;
      TextView longText = ViewBindings.findChildViewById(rootView, id);
      if (longText == null) {
        break missingId;
      }

      id = R.id.noProfileText;
      TextView noProfileText = ViewBindings.findChildViewById(rootView, id);
      if (noProfileText == null) {
        break missingId;
      }

      id = R.id.openChatButton;
      Button openChatButton = ViewBindings.findChildViewById(rootView, id);
      if (openChatButton == null) {
        break missingId;
      }

      id = R.id.presenceText;
      TextView presenceText = ViewBindings.findChildViewById(rootView, id);
      if (presenceText == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.roleText;
      TextView roleText = ViewBindings.findChildViewById(rootView, id);
      if (roleText == null) {
        break missingId;
      }

      id = R.id.shortText;
      TextView shortText = ViewBindings.findChildViewById(rootView, id);
      if (shortText == null) {
        break missingId;
      }

      id = R.id.statusEmojiText;
      TextView statusEmojiText = ViewBindings.findChildViewById(rootView, id);
      if (statusEmojiText == null) {
        break missingId;
      }

      id = R.id.usernameText;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Otherwise this cast throws even though all
      // child lookups succeeded.
      return new ActivityContactProfileBinding((LinearLayout) rootView, avatarText, backButton,
          blockButton, emailText, errorText, installWarning, longText, noProfileText,
          openChatButton, presenceText, profileImage, roleText, shortText, statusEmojiText,
          usernameText);
    }
    // getResourceName gives the full package:type/entry name, so a missing usernameText is
    // reported with a name ending in id/usernameText.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException even though nothing was dereferenced, so any handler
    // for that type also catches a layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
