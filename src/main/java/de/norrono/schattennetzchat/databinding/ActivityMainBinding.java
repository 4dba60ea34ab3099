/*
 * Gives typed access to the main screen's two lists, their empty-state lines, the error line, the
 * refresh and requests buttons and the search field. inflate inflates the layout and passes its
 * root to bind, which checks the eight ids in a fixed order. Only a complete set reaches the
 * private constructor, so every public field of an instance is non-null and stays fixed for its
 * lifetime.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

/**
 * Typed references to the views of activity_main. The bottom bar comes from an include without an
 * id, so it has no field here; it is reached by id through setupBottomNavigation.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both lists are RecyclerViews; bind assigns them to RecyclerView locals, so a view with either
   * id of another type fails with ClassCastException.
   */
  @NonNull
  public final RecyclerView contactsList;

  @NonNull
  public final RecyclerView conversationsList;

  @NonNull
  public final TextView emptyChatsText;

  @NonNull
  public final TextView emptyContactsText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button refreshButton;

  @NonNull
  public final Button requestsButton;

  @NonNull
  public final EditText searchInput;

  /**
   * Private, so instances come only from bind after all eight lookups succeeded.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView contactsList,
      @NonNull RecyclerView conversationsList, @NonNull TextView emptyChatsText,
      @NonNull TextView emptyContactsText, @NonNull TextView errorText,
      @NonNull Button refreshButton, @NonNull Button requestsButton,
      @NonNull EditText searchInput) {
    this.rootView = rootView;
    this.contactsList = contactsList;
    this.conversationsList = conversationsList;
    this.emptyChatsText = emptyChatsText;
    this.emptyContactsText = emptyContactsText;
    this.errorText = errorText;
    this.refreshButton = refreshButton;
    this.requestsButton = requestsButton;
    this.searchInput = searchInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, attachToParent must be false, as it is here; the three-argument form
    // would otherwise throw on addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters for the root; attaching is a separate addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the layout root, not the parent, because inflate was told not to attach.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first missing id is the one reported.
    missingId: {
      // Worked case: if contactsList and conversationsList are present but emptyChatsText is
      // missing, the third break leaves id at R.id.emptyChatsText and the later five views are
      // never looked up.
      id = R.id.contactsList;
      RecyclerView contactsList = ViewBindings.findChildViewById(rootView, id);
      if (contactsList == null) {
        break missingId;
      }

      id = R.id.conversationsList;
      RecyclerView conversationsList = ViewBindings.findChildViewById(rootView, id);
      if (conversationsList == null) {
        break missingId;
      }

      id = R.id.emptyChatsText;
      TextView emptyChatsText = ViewBindings.findChildViewById(rootView, id);
      if (emptyChatsText == null) {
        break missingId;
      }

      id = R.id.emptyContactsText;
      TextView emptyContactsText = ViewBindings.findChildViewById(rootView, id);
      if (emptyContactsText == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.requestsButton;
      Button requestsButton = ViewBindings.findChildViewById(rootView, id);
      if (requestsButton == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout or this cast throws ClassCastException.
      return new ActivityMainBinding((LinearLayout) rootView, contactsList, conversationsList,
          emptyChatsText, emptyContactsText, errorText, refreshButton, requestsButton, searchInput);
    }
    // id always holds the lookup that failed, and getResourceName expands it to the full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException, not a view-specific type, signals the incomplete layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
