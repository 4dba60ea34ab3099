/*
 * Gives typed access to the item_contact layout: a LinearLayout root with avatar, username and
 * subtitle texts, a block ImageButton and an online-dot view. bind resolves the five children from
 * the root in the order avatarText, blockButton, onlineDot, subtitleText, usernameText. It returns
 * a binding only when none is null and reports the first absent ID in a NullPointerException.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

public final class ItemContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView avatarText;

  @NonNull
  public final ImageButton blockButton;

  /**
   * Typed as plain View, so any widget placed at this ID binds without a further type requirement.
   */
  @NonNull
  public final View onlineDot;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView usernameText;

  private ItemContactBinding(@NonNull LinearLayout rootView, @NonNull TextView avatarText,
      @NonNull ImageButton blockButton, @NonNull View onlineDot, @NonNull TextView subtitleText,
      @NonNull TextView usernameText) {
    this.rootView = rootView;
    this.avatarText = avatarText;
    this.blockButton = blockButton;
    this.onlineDot = onlineDot;
    this.subtitleText = subtitleText;
    this.usernameText = usernameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactBinding bind(@NonNull View rootView) {
    int id;
    // Every ID is written to id before its search, so whichever lookup triggers the break is the
    // one named in the exception. With only onlineDot absent, id is R.id.onlineDot at the throw.
    missingId: {
      id = R.id.avatarText;
      TextView avatarText = ViewBindings.findChildViewById(rootView, id);
      if (avatarText == null) {
        break missingId;
      }

      id = R.id.blockButton;
      ImageButton blockButton = ViewBindings.findChildViewById(rootView, id);
      if (blockButton == null) {
        break missingId;
      }

      id = R.id.onlineDot;
      View onlineDot = ViewBindings.findChildViewById(rootView, id);
      if (onlineDot == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.usernameText;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }

      // Casting the root requires the bound view to be a LinearLayout; any other root type fails
      // here with ClassCastException.
      return new ItemContactBinding((LinearLayout) rootView, avatarText, blockButton, onlineDot,
          subtitleText, usernameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
