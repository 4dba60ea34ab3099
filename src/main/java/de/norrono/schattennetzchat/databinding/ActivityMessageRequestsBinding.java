/*
 * Gives typed access to the message requests screen. inflate passes the inflated root to bind,
 * which finds the four child views in order and builds the binding only when all exist. It throws
 * NullPointerException for the first missing id and ClassCastException for a root that is not a
 * LinearLayout.
 */
package de.norrono.schattennetzchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.norrono.schattennetzchat.R;

/**
 * Binding for activity_message_requests: a back control, the request list and its empty and error
 * lines. Instances come only from inflate or bind.
 */
public final class ActivityMessageRequestsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView, so the layout may supply any TextView subclass, a Button included.
   */
  @NonNull
  public final TextView backButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView errorText;

  /**
   * Assigned from a RecyclerView local, so a view with this id of any other type fails in bind
   * with ClassCastException.
   */
  @NonNull
  public final RecyclerView requestsList;

  /**
   * Private, so no instance can exist with a null field.
   */
  private ActivityMessageRequestsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView backButton, @NonNull TextView emptyText, @NonNull TextView errorText,
      @NonNull RecyclerView requestsList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyText = emptyText;
    this.errorText = errorText;
    this.requestsList = requestsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageRequestsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageRequestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so inflate returns the layout root itself; attaching is left
    // to the addView below.
    View root = inflater.inflate(R.layout.activity_message_requests, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageRequestsBinding bind(@NonNull View rootView) {
    int id;
    // Four lookups in order; only the first missing view is reported.
    missingId: {
      id = R.id.backButton;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // Worked case: backButton is found and emptyText is missing, so id stays R.id.emptyText and
      // errorText and requestsList are never checked.
      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.requestsList;
      RecyclerView requestsList = ViewBindings.findChildViewById(rootView, id);
      if (requestsList == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityMessageRequestsBinding((LinearLayout) rootView, backButton, emptyText,
          errorText, requestsList);
    }
    // getResourceName expands the failed id to its full name, such as one ending in
    // id/requestsList when only the last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
