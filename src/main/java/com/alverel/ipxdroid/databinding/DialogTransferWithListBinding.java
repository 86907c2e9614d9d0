/*
 * Binds the dialog_transfer_with_list layout's LinearLayout root to typed references for its text
 * field, extension list and list label. Callers either inflate, which builds the tree from the
 * layout and then calls bind, or call bind directly on a tree they already hold. Both paths end in
 * the single private constructor, so an instance exists only once every view has been found.
 */
package com.alverel.ipxdroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alverel.ipxdroid.R;

public final class DialogTransferWithListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etTransferTo;

  @NonNull
  public final ListView lvExtensions;

  @NonNull
  public final TextView tvExtensionListLabel;

  private DialogTransferWithListBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etTransferTo, @NonNull ListView lvExtensions,
      @NonNull TextView tvExtensionListLabel) {
    this.rootView = rootView;
    this.etTransferTo = etTransferTo;
    this.lvExtensions = lvExtensions;
    this.tvExtensionListLabel = tvExtensionListLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTransferWithListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTransferWithListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater give the root layout params suited to
    // the parent without adding it; the add happens on the next line, so attachToParent true with
    // a null parent fails there with a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_transfer_with_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTransferWithListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.etTransferTo;
      EditText etTransferTo = ViewBindings.findChildViewById(rootView, id);
      if (etTransferTo == null) {
        break missingId;
      }

      id = R.id.lvExtensions;
      ListView lvExtensions = ViewBindings.findChildViewById(rootView, id);
      if (lvExtensions == null) {
        break missingId;
      }

      id = R.id.tvExtensionListLabel;
      TextView tvExtensionListLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvExtensionListLabel == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all three lookups have already succeeded.
      return new DialogTransferWithListBinding((LinearLayout) rootView, etTransferTo, lvExtensions,
          tvExtensionListLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
