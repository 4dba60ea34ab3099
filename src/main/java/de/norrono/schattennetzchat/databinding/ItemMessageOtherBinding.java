/*
 * Gives typed access to the item_message_other layout, a LinearLayout root with eight TextViews
 * covering message body, edited marker, expiry, reactions, reply preview, status, time and a voice
 * play control. Its fields, constructor order and lookup order mirror ItemMessageMineBinding, and
 * only the inflated layout resource differs. Both layouts must therefore carry the same IDs and
 * view types for both bindings to succeed. bind checks each ID in turn and throws a
 * NullPointerException naming the first one missing.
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

public final class ItemMessageOtherBinding implements ViewBinding {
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

  /**
   * A required child: bind fails if this layout lacks it, just as it would for the body or time
   * text.
   */
  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView voicePlayButton;

  private ItemMessageOtherBinding(@NonNull LinearLayout rootView, @NonNull TextView bodyText,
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
  public static ItemMessageOtherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses attach set to false; when attachToParent is true, the root is added to
    // the parent right after, before bind runs.
    View root = inflater.inflate(R.layout.item_message_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageOtherBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so the break after any null result leaves id on that view. With
    // bodyText present but editedText missing, id is R.id.editedText and the remaining six lookups
    // are skipped.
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

      // This cast needs the root handed to bind to be a LinearLayout; any other type throws
      // ClassCastException here.
      return new ItemMessageOtherBinding((LinearLayout) rootView, bodyText, editedText, expiryText,
          reactionsText, replyPreviewText, statusText, timeText, voicePlayButton);
    }
    // getResourceName yields the full package:type/entry name, which is concatenated into the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
