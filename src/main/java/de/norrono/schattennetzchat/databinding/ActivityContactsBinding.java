/*
 * Gives typed access to the contacts screen's search field, list and error line. inflate produces
 * the root and passes it to bind, which looks up the three ids in order and builds the instance
 * only when all are found, otherwise throwing for the first missing one.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Binding for activity_contacts: the search field, the contact list and the error line. The bottom
 * bar is included without an id and has no field.
 */
public final class ActivityContactsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Never null: bind constructs the binding only once this list, the error line and the search
   * field were all found.
   */
  @NonNull
  public final RecyclerView contactsList;

  @NonNull
  public final TextView errorText;

  /**
   * Assigned from an EditText local in bind, so a view with this id that is not an EditText fails
   * with ClassCastException.
   */
  @NonNull
  public final EditText searchInput;

  private ActivityContactsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView contactsList, @NonNull TextView errorText,
      @NonNull EditText searchInput) {
    this.rootView = rootView;
    this.contactsList = contactsList;
    this.errorText = errorText;
    this.searchInput = searchInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root; attaching, if asked for, is a
    // separate addView that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactsBinding bind(@NonNull View rootView) {
    int id;
    // Three lookups in order; the first one that fails is named in the exception.
    missingId: {
      id = R.id.contactsList;
      RecyclerView contactsList = ViewBindings.findChildViewById(rootView, id);
      if (contactsList == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityContactsBinding((LinearLayout) rootView, contactsList, errorText,
          searchInput);
    }
    // getResourceName turns the failed id into its full resource name, for example one ending in
    // id/searchInput when only that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
