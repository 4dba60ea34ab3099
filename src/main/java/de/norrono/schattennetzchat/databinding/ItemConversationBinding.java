/*
 * Gives typed access to the item_conversation layout, a LinearLayout root whose children show an
 * avatar, username, last message, time, unread count, presence text and an online dot. Either
 * inflate overload creates the layout and delegates to bind. bind checks seven child IDs one after
 * another and constructs the binding only when every one resolves. A missing child ends binding
 * with a NullPointerException carrying that child's resource name.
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

public final class ItemConversationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView avatarText;

  @NonNull
  public final TextView messageText;

  /**
   * Held as a plain View rather than a specific widget type, so this child may be any kind of
   * view.
   */
  @NonNull
  public final View onlineDot;

  @NonNull
  public final TextView presenceText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView unreadText;

  @NonNull
  public final TextView usernameText;

  private ItemConversationBinding(@NonNull LinearLayout rootView, @NonNull TextView avatarText,
      @NonNull TextView messageText, @NonNull View onlineDot, @NonNull TextView presenceText,
      @NonNull TextView timeText, @NonNull TextView unreadText, @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.avatarText = avatarText;
    this.messageText = messageText;
    this.onlineDot = onlineDot;
    this.presenceText = presenceText;
    this.timeText = timeText;
    this.unreadText = unreadText;
    this.usernameText = usernameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached row; adding getRoot() to a list or container is then the caller's
    // job.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the row's layout parameters be built for
    // that parent type even though the row is not added now.
    View root = inflater.inflate(R.layout.item_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConversationBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in alphabetical ID order and stop at the first miss. If unreadText is
    // absent, the six before it are found, id is left as R.id.unreadText, and usernameText is
    // never searched.
    missingId: {
      id = R.id.avatarText;
      TextView avatarText = ViewBindings.findChildViewById(rootView, id);
      if (avatarText == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.onlineDot;
      View onlineDot = ViewBindings.findChildViewById(rootView, id);
      if (onlineDot == null) {
        break missingId;
      }

      id = R.id.presenceText;
      TextView presenceText = ViewBindings.findChildViewById(rootView, id);
      if (presenceText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.unreadText;
      TextView unreadText = ViewBindings.findChildViewById(rootView, id);
      if (unreadText == null) {
        break missingId;
      }

      id = R.id.usernameText;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }

      return new ItemConversationBinding((LinearLayout) rootView, avatarText, messageText,
          onlineDot, presenceText, timeText, unreadText, usernameText);
    }
    // Resolving the name needs the root's Resources, so the message shows the ID's resource name
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
