/*
 * Ties the activity_chat layout to typed fields, so callers reach its views without repeated
 * lookups. Either inflate overload builds the view tree, then hands it to bind. bind looks up
 * twenty-one children by their R.id constants in a fixed order and stops at the first one it
 * cannot find, throwing with that resource name. Only when every lookup succeeds does the private
 * constructor store the root and the children in final fields, so a returned binding never holds a
 * null view. getRoot hands back the same LinearLayout that was passed to bind.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * each instance wraps exactly one view tree.
 */
public final class ActivityChatBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the view it receives to that type; getRoot exposes
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field holds the descendant whose R.id matches its name, as found by bind; all
   * are final and set once in the constructor.
   */
  @NonNull
  public final TextView avatarText;

  @NonNull
  public final TextView backButton;

  @NonNull
  public final TextView cancelReplyButton;

  @NonNull
  public final TextView contactNameText;

  /**
   * Held as a LinearLayout rather than a TextView, so a listener set here covers the whole
   * container, not a single text view.
   */
  @NonNull
  public final LinearLayout contactProfileButton;

  @NonNull
  public final TextView disappearingBanner;

  @NonNull
  public final TextView encryptionBanner;

  @NonNull
  public final TextView encryptionButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView menuButton;

  /**
   * Typed as EditText, and messagesList below as RecyclerView, so callers can use those subclass
   * methods without casting.
   */
  @NonNull
  public final EditText messageInput;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final TextView micButton;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final TextView recordingText;

  @NonNull
  public final LinearLayout replyBar;

  @NonNull
  public final TextView replyText;

  @NonNull
  public final TextView requestBanner;

  @NonNull
  public final TextView sendButton;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView verificationText;

  private ActivityChatBinding(@NonNull LinearLayout rootView, @NonNull TextView avatarText,
      @NonNull TextView backButton, @NonNull TextView cancelReplyButton,
      @NonNull TextView contactNameText, @NonNull LinearLayout contactProfileButton,
      @NonNull TextView disappearingBanner, @NonNull TextView encryptionBanner,
      @NonNull TextView encryptionButton, @NonNull TextView errorText, @NonNull TextView menuButton,
      @NonNull EditText messageInput, @NonNull RecyclerView messagesList,
      @NonNull TextView micButton, @NonNull ImageView profileImage,
      @NonNull TextView recordingText, @NonNull LinearLayout replyBar, @NonNull TextView replyText,
      @NonNull TextView requestBanner, @NonNull TextView sendButton, @NonNull TextView statusText,
      @NonNull TextView verificationText) {
    this.rootView = rootView;
    this.avatarText = avatarText;
    this.backButton = backButton;
    this.cancelReplyButton = cancelReplyButton;
    this.contactNameText = contactNameText;
    this.contactProfileButton = contactProfileButton;
    this.disappearingBanner = disappearingBanner;
    this.encryptionBanner = encryptionBanner;
    this.encryptionButton = encryptionButton;
    this.errorText = errorText;
    this.menuButton = menuButton;
    this.messageInput = messageInput;
    this.messagesList = messagesList;
    this.micButton = micButton;
    this.profileImage = profileImage;
    this.recordingText = recordingText;
    this.replyBar = replyBar;
    this.replyText = replyText;
    this.requestBanner = requestBanner;
    this.sendButton = sendButton;
    this.statusText = statusText;
    this.verificationText = verificationText;
  }

  /**
   * Returns the same root instance given to bind, never a newly inflated view.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, LayoutInflater creates no layout
   * parameters for the root, and the root is attached nowhere.
   */
  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent so LayoutInflater can create layout parameters that suit it, but always
    // passes false for attaching, so only the check below decides whether the root is attached.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    // With attachToParent true the parent must not be null; inflate(inflater, null, true) inflates
    // the layout and then throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the attach, so a missing view still throws even though the root is
    // already in the parent.
    return bind(root);
  }

  /**
   * Accepts any view tree already inflated from activity_chat; the root must be a LinearLayout, or
   * the cast in the return throws ClassCastException after all lookups have passed.
   */
  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out of this labeled block to the error path below, with id still
    // holding the constant that failed; the return inside is reached only when all twenty-one
    // lookups succeed.
    missingId: {
      // The checks run in this order, so if several views are missing, only the earliest one here
      // is named, starting with avatarText.
      id = R.id.avatarText;
      TextView avatarText = ViewBindings.findChildViewById(rootView, id);
      if (avatarText == null) {
        break missingId;
      }

      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.cancelReplyButton;
      TextView cancelReplyButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelReplyButton == null) {
        break missingId;
      }

      id = R.id.contactNameText;
      TextView contactNameText = ViewBindings.findChildViewById(rootView, id);
      if (contactNameText == null) {
        break missingId;
      }

      id = R.id.contactProfileButton;
      // The lookup is generic and its result is cast to the declared type, so a view with this id
      // that is not a LinearLayout causes a ClassCastException here rather than taking the null
      // branch.
      LinearLayout contactProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (contactProfileButton == null) {
        break missingId;
      }

      id = R.id.disappearingBanner;
      TextView disappearingBanner = ViewBindings.findChildViewById(rootView, id);
      if (disappearingBanner == null) {
        break missingId;
      }

      id = R.id.encryptionBanner;
      TextView encryptionBanner = ViewBindings.findChildViewById(rootView, id);
      if (encryptionBanner == null) {
        break missingId;
      }

      id = R.id.encryptionButton;
      TextView encryptionButton = ViewBindings.findChildViewById(rootView, id);
      if (encryptionButton == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.menuButton;
      TextView menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.messageInput;
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.messagesList;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.micButton;
      TextView micButton = ViewBindings.findChildViewById(rootView, id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.recordingText;
      TextView recordingText = ViewBindings.findChildViewById(rootView, id);
      if (recordingText == null) {
        break missingId;
      }

      id = R.id.replyBar;
      LinearLayout replyBar = ViewBindings.findChildViewById(rootView, id);
      if (replyBar == null) {
        break missingId;
      }

      id = R.id.replyText;
      TextView replyText = ViewBindings.findChildViewById(rootView, id);
      if (replyText == null) {
        break missingId;
      }

      id = R.id.requestBanner;
      TextView requestBanner = ViewBindings.findChildViewById(rootView, id);
      if (requestBanner == null) {
        break missingId;
      }

      id = R.id.sendButton;
      TextView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Last check; getting past it means every required child exists.
      id = R.id.verificationText;
      TextView verificationText = ViewBindings.findChildViewById(rootView, id);
      if (verificationText == null) {
        break missingId;
      }

      // The cast assumes the root itself is a LinearLayout; any other root type throws
      // ClassCastException here, not the missing-view error.
      return new ActivityChatBinding((LinearLayout) rootView, avatarText, backButton,
          cancelReplyButton, contactNameText, contactProfileButton, disappearingBanner,
          encryptionBanner, encryptionButton, errorText, menuButton, messageInput, messagesList,
          micButton, profileImage, recordingText, replyBar, replyText, requestBanner, sendButton,
          statusText, verificationText);
    }
    // Reached only through a break, so id is the first lookup that returned null; getResourceName
    // turns it into a readable name, so a missing sendButton gives a message ending in
    // id/sendButton.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never get a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
