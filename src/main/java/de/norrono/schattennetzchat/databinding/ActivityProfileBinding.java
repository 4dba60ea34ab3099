/*
 * Wraps the view tree of the activity_profile layout and exposes 27 required child views as typed
 * final fields, so callers can reach the widgets without their own lookups. Both inflate methods
 * build the tree and hand it to bind, which finds every child by ID and then creates the instance
 * through the private constructor. The instance never changes after construction, and getRoot
 * returns the LinearLayout at the top of the tree. A layout missing any listed ID fails at once in
 * bind with an exception that names that ID.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import de.norrono.schattennetzchat.R;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, whose return type is narrowed from View to
   * LinearLayout so callers get the concrete type without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView blockedEmptyText;

  /**
   * Only the reference is held here; no adapter or layout manager is set by this class, so the
   * caller must supply both before the list shows anything.
   */
  @NonNull
  public final RecyclerView blockedList;

  @NonNull
  public final TextView chatCodeText;

  @NonNull
  public final Button chooseImageButton;

  /**
   * Typed as TextView, so only TextView methods are reachable on it without a cast, whatever role
   * the layout gives it.
   */
  @NonNull
  public final TextView copyCodeButton;

  @NonNull
  public final Button deleteImageButton;

  @NonNull
  public final SwitchMaterial deliverySwitch;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final TextInputEditText longTextInput;

  @NonNull
  public final RadioButton presenceFullRadio;

  /**
   * The group and the three presence radios are bound as independent fields; this class does not
   * link them, so the checked state must be read through the group or the buttons themselves.
   */
  @NonNull
  public final RadioGroup presenceGroup;

  @NonNull
  public final RadioButton presenceHiddenRadio;

  @NonNull
  public final RadioButton presenceOnlineOnlyRadio;

  @NonNull
  public final TextView profileAvatarText;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final SwitchMaterial profileImageVisibleSwitch;

  @NonNull
  public final SwitchMaterial readSwitch;

  @NonNull
  public final Button rotateKeyButton;

  @NonNull
  public final Button savePrivacyButton;

  @NonNull
  public final Button saveProfileButton;

  @NonNull
  public final TextInputEditText shortTextInput;

  @NonNull
  public final TextInputEditText statusEmojiInput;

  @NonNull
  public final SwitchMaterial statusVisibleSwitch;

  @NonNull
  public final Button tutorialButton;

  @NonNull
  public final TextView usernameText;

  /**
   * Private so that instances come only from bind, which guarantees every argument is non-null.
   * The parameter order matches both the field order and the argument list in bind, so adding or
   * removing a view means changing the field, this signature, the assignments and the bind call
   * together.
   */
  private ActivityProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView blockedEmptyText,
      @NonNull RecyclerView blockedList, @NonNull TextView chatCodeText,
      @NonNull Button chooseImageButton, @NonNull TextView copyCodeButton,
      @NonNull Button deleteImageButton, @NonNull SwitchMaterial deliverySwitch,
      @NonNull TextView emailText, @NonNull TextView errorText, @NonNull Button logoutButton,
      @NonNull TextInputEditText longTextInput, @NonNull RadioButton presenceFullRadio,
      @NonNull RadioGroup presenceGroup, @NonNull RadioButton presenceHiddenRadio,
      @NonNull RadioButton presenceOnlineOnlyRadio, @NonNull TextView profileAvatarText,
      @NonNull ImageView profileImage, @NonNull SwitchMaterial profileImageVisibleSwitch,
      @NonNull SwitchMaterial readSwitch, @NonNull Button rotateKeyButton,
      @NonNull Button savePrivacyButton, @NonNull Button saveProfileButton,
      @NonNull TextInputEditText shortTextInput, @NonNull TextInputEditText statusEmojiInput,
      @NonNull SwitchMaterial statusVisibleSwitch, @NonNull Button tutorialButton,
      @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.blockedEmptyText = blockedEmptyText;
    this.blockedList = blockedList;
    this.chatCodeText = chatCodeText;
    this.chooseImageButton = chooseImageButton;
    this.copyCodeButton = copyCodeButton;
    this.deleteImageButton = deleteImageButton;
    this.deliverySwitch = deliverySwitch;
    this.emailText = emailText;
    this.errorText = errorText;
    this.logoutButton = logoutButton;
    this.longTextInput = longTextInput;
    this.presenceFullRadio = presenceFullRadio;
    this.presenceGroup = presenceGroup;
    this.presenceHiddenRadio = presenceHiddenRadio;
    this.presenceOnlineOnlyRadio = presenceOnlineOnlyRadio;
    this.profileAvatarText = profileAvatarText;
    this.profileImage = profileImage;
    this.profileImageVisibleSwitch = profileImageVisibleSwitch;
    this.readSwitch = readSwitch;
    this.rotateKeyButton = rotateKeyButton;
    this.savePrivacyButton = savePrivacyButton;
    this.saveProfileButton = saveProfileButton;
    this.shortTextInput = shortTextInput;
    this.statusEmojiInput = statusEmojiInput;
    this.statusVisibleSwitch = statusVisibleSwitch;
    this.tutorialButton = tutorialButton;
    this.usernameText = usernameText;
  }

  /**
   * Returns the same LinearLayout that bind cast and stored; every call hands back that one
   * instance.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attaching, so the inflater has no parent to build layout params from
   * and the root's own layout_ attributes are dropped; use the three-argument form when they must
   * apply.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the addView
   * call throws NullPointerException.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the layout's own root rather than the parent; a
    // non-null parent still supplies layout params. Passing true would return the parent, which
    // bind would then search and cast instead.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // Attaching by hand after inflation keeps the value given to bind the layout's root in both
    // cases.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view inflated elsewhere as well as one from inflate. rootView must be the layout's
   * LinearLayout root, or the cast in the constructor call throws ClassCastException. Lookups run
   * in field order and stop at the first miss, so later views are never searched.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it still names exactly the view
    // that was missing.
    int id;
    // Any null lookup breaks past the return to the error path below; the block itself can only
    // end in that return.
    missingId: {
      id = R.id.blockedEmptyText;
      // The generic return type is inferred from the local variable, so a view with this ID but of
      // another class fails with ClassCastException here instead of returning null.
      TextView blockedEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (blockedEmptyText == null) {
        break missingId;
      }

      id = R.id.blockedList;
      RecyclerView blockedList = ViewBindings.findChildViewById(rootView, id);
      if (blockedList == null) {
        break missingId;
      }

      id = R.id.chatCodeText;
      TextView chatCodeText = ViewBindings.findChildViewById(rootView, id);
      if (chatCodeText == null) {
        break missingId;
      }

      id = R.id.chooseImageButton;
      Button chooseImageButton = ViewBindings.findChildViewById(rootView, id);
      if (chooseImageButton == null) {
        break missingId;
      }

      id = R.id.copyCodeButton;
      TextView copyCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (copyCodeButton == null) {
        break missingId;
      }

      id = R.id.deleteImageButton;
      Button deleteImageButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteImageButton == null) {
        break missingId;
      }

      id = R.id.deliverySwitch;
      SwitchMaterial deliverySwitch = ViewBindings.findChildViewById(rootView, id);
      if (deliverySwitch == null) {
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

      id = R.id.logoutButton;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.longTextInput;
      TextInputEditText longTextInput = ViewBindings.findChildViewById(rootView, id);
      if (longTextInput == null) {
        break missingId;
      }

      id = R.id.presenceFullRadio;
      RadioButton presenceFullRadio = ViewBindings.findChildViewById(rootView, id);
      if (presenceFullRadio == null) {
        break missingId;
      }

      id = R.id.presenceGroup;
      RadioGroup presenceGroup = ViewBindings.findChildViewById(rootView, id);
      if (presenceGroup == null) {
        break missingId;
      }

      id = R.id.presenceHiddenRadio;
      RadioButton presenceHiddenRadio = ViewBindings.findChildViewById(rootView, id);
      if (presenceHiddenRadio == null) {
        break missingId;
      }

      id = R.id.presenceOnlineOnlyRadio;
      RadioButton presenceOnlineOnlyRadio = ViewBindings.findChildViewById(rootView, id);
      if (presenceOnlineOnlyRadio == null) {
        break missingId;
      }

      id = R.id.profileAvatarText;
      TextView profileAvatarText = ViewBindings.findChildViewById(rootView, id);
      if (profileAvatarText == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.profileImageVisibleSwitch;
      SwitchMaterial profileImageVisibleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (profileImageVisibleSwitch == null) {
        break missingId;
      }

      id = R.id.readSwitch;
      SwitchMaterial readSwitch = ViewBindings.findChildViewById(rootView, id);
      if (readSwitch == null) {
        break missingId;
      }

      id = R.id.rotateKeyButton;
      Button rotateKeyButton = ViewBindings.findChildViewById(rootView, id);
      if (rotateKeyButton == null) {
        break missingId;
      }

      id = R.id.savePrivacyButton;
      Button savePrivacyButton = ViewBindings.findChildViewById(rootView, id);
      if (savePrivacyButton == null) {
        break missingId;
      }

      id = R.id.saveProfileButton;
      Button saveProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (saveProfileButton == null) {
        break missingId;
      }

      id = R.id.shortTextInput;
      TextInputEditText shortTextInput = ViewBindings.findChildViewById(rootView, id);
      if (shortTextInput == null) {
        break missingId;
      }

      id = R.id.statusEmojiInput;
      TextInputEditText statusEmojiInput = ViewBindings.findChildViewById(rootView, id);
      if (statusEmojiInput == null) {
        break missingId;
      }

      id = R.id.statusVisibleSwitch;
      SwitchMaterial statusVisibleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (statusVisibleSwitch == null) {
        break missingId;
      }

      id = R.id.tutorialButton;
      Button tutorialButton = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButton == null) {
        break missingId;
      }

      id = R.id.usernameText;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }

      // Reached only when all 27 lookups have found a view.
      return new ActivityProfileBinding((LinearLayout) rootView, blockedEmptyText, blockedList,
          chatCodeText, chooseImageButton, copyCodeButton, deleteImageButton, deliverySwitch,
          emailText, errorText, logoutButton, longTextInput, presenceFullRadio, presenceGroup,
          presenceHiddenRadio, presenceOnlineOnlyRadio, profileAvatarText, profileImage,
          profileImageVisibleSwitch, readSwitch, rotateKeyButton, savePrivacyButton,
          saveProfileButton, shortTextInput, statusEmojiInput, statusVisibleSwitch,
          tutorialButton, usernameText);
    }
    // Example: if no view with R.id.usernameText is found, id still holds that ID, and
    // getResourceName returns a name of the form package:id/usernameText, so the message reads
    // "Missing required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException needs no try/catch at call sites and makes a layout
    // mismatch show up at bind time rather than later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
