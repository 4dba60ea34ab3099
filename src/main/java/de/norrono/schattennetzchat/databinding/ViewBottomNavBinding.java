/*
 * Gives typed access to the view_bottom_nav layout, whose LinearLayout root holds four TextView
 * entries for chats, code, contacts and profile. bind takes the bar from the root directly and
 * finds the four entries by ID. It throws a NullPointerException naming the first entry not found.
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

public final class ViewBottomNavBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout object as rootView, so changes made through either field act
   * on one view.
   */
  @NonNull
  public final LinearLayout bottomNav;

  @NonNull
  public final TextView navChats;

  @NonNull
  public final TextView navCode;

  @NonNull
  public final TextView navContacts;

  @NonNull
  public final TextView navProfile;

  private ViewBottomNavBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomNav,
      @NonNull TextView navChats, @NonNull TextView navCode, @NonNull TextView navContacts,
      @NonNull TextView navProfile) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.navChats = navChats;
    this.navCode = navCode;
    this.navContacts = navContacts;
    this.navProfile = navProfile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBottomNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; the root is attached only if attachToParent
    // is true.
    View root = inflater.inflate(R.layout.view_bottom_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBottomNavBinding bind(@NonNull View rootView) {
    int id;
    // ViewBindings.findChildViewById searches only below the given view, so the root cannot be
    // found by ID and is cast instead. That cast throws ClassCastException if the root is not a
    // LinearLayout.
    missingId: {
      // The root layout itself is the bottom navigation bar.
      LinearLayout bottomNav = (LinearLayout) rootView;

      // Only the four entries are checked, and id tracks the current one: with navChats found and
      // navCode absent, the exception names navCode.
      id = R.id.navChats;
      TextView navChats = ViewBindings.findChildViewById(rootView, id);
      if (navChats == null) {
        break missingId;
      }

      id = R.id.navCode;
      TextView navCode = ViewBindings.findChildViewById(rootView, id);
      if (navCode == null) {
        break missingId;
      }

      id = R.id.navContacts;
      TextView navContacts = ViewBindings.findChildViewById(rootView, id);
      if (navContacts == null) {
        break missingId;
      }

      id = R.id.navProfile;
      TextView navProfile = ViewBindings.findChildViewById(rootView, id);
      if (navProfile == null) {
        break missingId;
      }

      return new ViewBottomNavBinding((LinearLayout) rootView, bottomNav, navChats, navCode,
          navContacts, navProfile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
