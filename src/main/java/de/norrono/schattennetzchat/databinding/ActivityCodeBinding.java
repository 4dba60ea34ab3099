/*
 * Gives typed access to seventeen named descendants of the activity_code layout: one EditText,
 * four TextViews and twelve Buttons. inflate builds the tree from the layout and hands it to bind,
 * the only path to an instance. bind looks each view up by its R.id constant in a fixed order and
 * throws on the first one that is absent. Otherwise it casts the root to LinearLayout and passes
 * everything to the private constructor, which only stores it. The finished binding exposes final,
 * non-null fields plus the root through getRoot.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

/**
 * Built only by bind through the private constructor; one instance wraps one view tree and never
 * re-looks-up its children.
 */
public final class ActivityCodeBinding implements ViewBinding {
  /**
   * Kept private and typed as LinearLayout to match the cast in bind; exposed only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only editable field here; the rest are Buttons and TextViews, each holding the descendant
   * whose R.id matches its name.
   */
  @NonNull
  public final EditText codeInput;

  /**
   * Twelve of the fields are Buttons, typed as such so callers can use Button methods without
   * casting.
   */
  @NonNull
  public final Button conversationSelectButton;

  @NonNull
  public final Button copyCodeButton;

  @NonNull
  public final TextView encryptionStatusText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button openSelectedChatButton;

  @NonNull
  public final TextView ownCodeText;

  @NonNull
  public final Button rotateChatKeyButton;

  @NonNull
  public final Button scanChatKeyQrButton;

  @NonNull
  public final Button scanPasswordQrButton;

  @NonNull
  public final Button scanQrButton;

  @NonNull
  public final TextView selectedConversationText;

  @NonNull
  public final Button setPasswordButton;

  @NonNull
  public final Button showChatKeyQrButton;

  @NonNull
  public final Button showOwnQrButton;

  @NonNull
  public final Button showPasswordQrButton;

  @NonNull
  public final Button startChatButton;

  /**
   * Stores already-found views unchanged; it runs no lookups, so the non-null guarantee comes
   * entirely from the checks in bind.
   */
  private ActivityCodeBinding(@NonNull LinearLayout rootView, @NonNull EditText codeInput,
      @NonNull Button conversationSelectButton, @NonNull Button copyCodeButton,
      @NonNull TextView encryptionStatusText, @NonNull TextView errorText,
      @NonNull Button openSelectedChatButton, @NonNull TextView ownCodeText,
      @NonNull Button rotateChatKeyButton, @NonNull Button scanChatKeyQrButton,
      @NonNull Button scanPasswordQrButton, @NonNull Button scanQrButton,
      @NonNull TextView selectedConversationText, @NonNull Button setPasswordButton,
      @NonNull Button showChatKeyQrButton, @NonNull Button showOwnQrButton,
      @NonNull Button showPasswordQrButton, @NonNull Button startChatButton) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.conversationSelectButton = conversationSelectButton;
    this.copyCodeButton = copyCodeButton;
    this.encryptionStatusText = encryptionStatusText;
    this.errorText = errorText;
    this.openSelectedChatButton = openSelectedChatButton;
    this.ownCodeText = ownCodeText;
    this.rotateChatKeyButton = rotateChatKeyButton;
    this.scanChatKeyQrButton = scanChatKeyQrButton;
    this.scanPasswordQrButton = scanPasswordQrButton;
    this.scanQrButton = scanQrButton;
    this.selectedConversationText = selectedConversationText;
    this.setPasswordButton = setPasswordButton;
    this.showChatKeyQrButton = showChatKeyQrButton;
    this.showOwnQrButton = showOwnQrButton;
    this.showPasswordQrButton = showPasswordQrButton;
    this.startChatButton = startChatButton;
  }

  /**
   * Always returns the root that bind received, not a copy or a new inflation.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to calling the three-argument form with no parent and no attach, so the root has no
   * layout parameters from a parent.
   */
  @NonNull
  public static ActivityCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to derive layout parameters; attach is always false here, so the
    // flag below alone decides whether the root is added.
    View root = inflater.inflate(R.layout.activity_code, parent, false);
    // A null parent with attachToParent set to true makes addView throw a NullPointerException
    // after the layout has already been inflated.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree inflated from activity_code, including one inflated elsewhere; a root that
   * is not a LinearLayout fails at the cast in the return, after every lookup has passed.
   */
  @NonNull
  public static ActivityCodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any null lookup leaves this block through break, skipping the return; id then names the
    // failed view for the message below.
    missingId: {
      // Lookup order is fixed from codeInput down to startChatButton, so only the first missing
      // view in that sequence is ever reported.
      id = R.id.codeInput;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.conversationSelectButton;
      Button conversationSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (conversationSelectButton == null) {
        break missingId;
      }

      id = R.id.copyCodeButton;
      Button copyCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (copyCodeButton == null) {
        break missingId;
      }

      id = R.id.encryptionStatusText;
      TextView encryptionStatusText = ViewBindings.findChildViewById(rootView, id);
      if (encryptionStatusText == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.openSelectedChatButton;
      Button openSelectedChatButton = ViewBindings.findChildViewById(rootView, id);
      if (openSelectedChatButton == null) {
        break missingId;
      }

      id = R.id.ownCodeText;
      TextView ownCodeText = ViewBindings.findChildViewById(rootView, id);
      if (ownCodeText == null) {
        break missingId;
      }

      id = R.id.rotateChatKeyButton;
      Button rotateChatKeyButton = ViewBindings.findChildViewById(rootView, id);
      if (rotateChatKeyButton == null) {
        break missingId;
      }

      id = R.id.scanChatKeyQrButton;
      Button scanChatKeyQrButton = ViewBindings.findChildViewById(rootView, id);
      if (scanChatKeyQrButton == null) {
        break missingId;
      }

      id = R.id.scanPasswordQrButton;
      Button scanPasswordQrButton = ViewBindings.findChildViewById(rootView, id);
      if (scanPasswordQrButton == null) {
        break missingId;
      }

      id = R.id.scanQrButton;
      Button scanQrButton = ViewBindings.findChildViewById(rootView, id);
      if (scanQrButton == null) {
        break missingId;
      }

      id = R.id.selectedConversationText;
      TextView selectedConversationText = ViewBindings.findChildViewById(rootView, id);
      if (selectedConversationText == null) {
        break missingId;
      }

      id = R.id.setPasswordButton;
      Button setPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (setPasswordButton == null) {
        break missingId;
      }

      id = R.id.showChatKeyQrButton;
      Button showChatKeyQrButton = ViewBindings.findChildViewById(rootView, id);
      if (showChatKeyQrButton == null) {
        break missingId;
      }

      id = R.id.showOwnQrButton;
      Button showOwnQrButton = ViewBindings.findChildViewById(rootView, id);
      if (showOwnQrButton == null) {
        break missingId;
      }

      id = R.id.showPasswordQrButton;
      Button showPasswordQrButton = ViewBindings.findChildViewById(rootView, id);
      if (showPasswordQrButton == null) {
        break missingId;
      }

      // Final lookup; passing it means all seventeen views were found.
      id = R.id.startChatButton;
      Button startChatButton = ViewBindings.findChildViewById(rootView, id);
      if (startChatButton == null) {
        break missingId;
      }

      // The root's own type is checked here by the cast, separately from the child lookups.
      return new ActivityCodeBinding((LinearLayout) rootView, codeInput, conversationSelectButton,
          copyCodeButton, encryptionStatusText, errorText, openSelectedChatButton, ownCodeText,
          rotateChatKeyButton, scanChatKeyQrButton, scanPasswordQrButton, scanQrButton,
          selectedConversationText, setPasswordButton, showChatKeyQrButton, showOwnQrButton,
          showPasswordQrButton, startChatButton);
    }
    // getResourceName maps the failed id to its package-qualified resource name; for example, a
    // missing scanQrButton yields a name ending in id/scanQrButton.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing fast with the view's name makes a mismatch between layout and binding show up at
    // bind time rather than at first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
