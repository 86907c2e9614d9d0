/*
 * Wraps the fragment_extension layout, a LinearLayout root with a sync button, search field,
 * progress bar, extensions list, department spinner and an empty-state text view, in one object of
 * typed fields. inflate builds the tree and passes it to bind. bind checks the six ids in turn and
 * constructs the object only when all are present, so callers can use any field without a null
 * check. getRoot returns the root that was passed to the constructor.
 */
package com.alverel.ipxdroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alverel.ipxdroid.R;

public final class FragmentExtensionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnSync;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvExtensions;

  @NonNull
  public final Spinner spDepartment;

  @NonNull
  public final TextView tvEmpty;

  private FragmentExtensionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnSync, @NonNull EditText etSearch,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvExtensions,
      @NonNull Spinner spDepartment, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnSync = btnSync;
    this.etSearch = etSearch;
    this.progressBar = progressBar;
    this.rvExtensions = rvExtensions;
    this.spDepartment = spDepartment;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExtensionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root gets no layout params from a parent when it
    // is inflated.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExtensionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; the root is added to it on the next lines and
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_extension, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExtensionBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups stop at the first gap. For example, if btnSync is found but etSearch is missing, the
    // message names etSearch, and progressBar, rvExtensions, spDepartment and tvEmpty are never
    // searched for.
    missingId: {
      id = R.id.btnSync;
      ImageButton btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvExtensions;
      RecyclerView rvExtensions = ViewBindings.findChildViewById(rootView, id);
      if (rvExtensions == null) {
        break missingId;
      }

      id = R.id.spDepartment;
      Spinner spDepartment = ViewBindings.findChildViewById(rootView, id);
      if (spDepartment == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException after all six lookups succeed.
      return new FragmentExtensionBinding((LinearLayout) rootView, btnSync, etSearch, progressBar,
          rvExtensions, spDepartment, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName, such as one ending in
    // id/spDepartment, which points straight at the absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
