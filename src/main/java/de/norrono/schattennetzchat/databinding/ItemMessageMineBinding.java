/*
 * Gives typed access to the item_message_mine layout: a LinearLayout root with eight TextViews for
 * body, edit marker, expiry, reactions, reply preview, status, time and a voice play control.
 * Inflation creates the layout and passes the root to bind, which looks up the eight children by
 * ID in order and returns a binding only if all are present. Its field names and types match
 * ItemMessageOtherBinding, but the two classes share no supertype beyond ViewBinding, so code
 * handling both cannot treat them as one type.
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

public final class ItemMessageMineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView editedText;

  @NonNull
  public final TextView expiryText;

  @NonNull
  public final TextView reactionsText;

  @NonNull
  public final TextView replyPreviewText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView timeText;

  /**
   * Bound as a TextView despite its name, so the view at this ID must be a TextView or a subclass
   * of it.
   */
  @NonNull
  public final TextView voicePlayButton;

  private ItemMessageMineBinding(@NonNull LinearLayout rootView, @NonNull TextView bodyText,
      @NonNull TextView editedText, @NonNull TextView expiryText, @NonNull TextView reactionsText,
      @NonNull TextView replyPreviewText, @NonNull TextView statusText, @NonNull TextView timeText,
      @NonNull TextView voicePlayButton) {
    this.rootView = rootView;
    this.bodyText = bodyText;
    this.editedText = editedText;
    this.expiryText = expiryText;
    this.reactionsText = reactionsText;
    this.replyPreviewText = replyPreviewText;
    this.statusText = statusText;
    this.timeText = timeText;
    this.voicePlayButton = voicePlayButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a binding whose root has no parent; the caller adds getRoot() wherever it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_message_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageMineBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, and breaking out carries it to the throw below. When, say,
    // expiryText is missing after bodyText and editedText were found, the error names expiryText.
    missingId: {
      id = R.id.bodyText;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.editedText;
      TextView editedText = ViewBindings.findChildViewById(rootView, id);
      if (editedText == null) {
        break missingId;
      }

      id = R.id.expiryText;
      TextView expiryText = ViewBindings.findChildViewById(rootView, id);
      if (expiryText == null) {
        break missingId;
      }

      id = R.id.reactionsText;
      TextView reactionsText = ViewBindings.findChildViewById(rootView, id);
      if (reactionsText == null) {
        break missingId;
      }

      id = R.id.replyPreviewText;
      TextView replyPreviewText = ViewBindings.findChildViewById(rootView, id);
      if (replyPreviewText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.voicePlayButton;
      TextView voicePlayButton = ViewBindings.findChildViewById(rootView, id);
      if (voicePlayButton == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new ItemMessageMineBinding((LinearLayout) rootView, bodyText, editedText, expiryText,
          reactionsText, replyPreviewText, statusText, timeText, voicePlayButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
