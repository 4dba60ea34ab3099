/*
 * Gives typed access to the item_message_request layout: a LinearLayout root with avatar, username
 * and info texts plus accept, decline and block controls. Inflation builds the layout and hands
 * its root to bind. bind resolves six child IDs in order and throws a NullPointerException naming
 * the first absent one.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

public final class ItemMessageRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All three action controls are bound as TextView, so the views at acceptButton, declineButton
   * and blockButton may be any TextView subclass, including Button.
   */
  @NonNull
  public final TextView acceptButton;

  @NonNull
  public final TextView avatarText;

  @NonNull
  public final TextView blockButton;

  @NonNull
  public final TextView declineButton;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView usernameText;

  private ItemMessageRequestBinding(@NonNull LinearLayout rootView,
      @NonNull TextView acceptButton, @NonNull TextView avatarText, @NonNull TextView blockButton,
      @NonNull TextView declineButton, @NonNull TextView infoText,
      @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.avatarText = avatarText;
    this.blockButton = blockButton;
    this.declineButton = declineButton;
    this.infoText = infoText;
    this.usernameText = usernameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no container to resolve against; the
    // caller attaches getRoot() later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters even though attachment is deferred to the check below.
    View root = inflater.inflate(R.layout.item_message_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageRequestBinding bind(@NonNull View rootView) {
    int id;
    // The running value of id records which lookup is active. If avatarText resolves but
    // blockButton does not, the break leaves id as R.id.blockButton, and declineButton, infoText
    // and usernameText are never searched.
    missingId: {
      id = R.id.acceptButton;
      TextView acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.avatarText;
      TextView avatarText = ViewBindings.findChildViewById(rootView, id);
      if (avatarText == null) {
        break missingId;
      }

      id = R.id.blockButton;
      TextView blockButton = ViewBindings.findChildViewById(rootView, id);
      if (blockButton == null) {
        break missingId;
      }

      id = R.id.declineButton;
      TextView declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.usernameText;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }

      // Fails with ClassCastException when the root is not a LinearLayout.
      return new ItemMessageRequestBinding((LinearLayout) rootView, acceptButton, avatarText,
          blockButton, declineButton, infoText, usernameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
