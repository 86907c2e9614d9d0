/*
 * Binds the fragment_history layout, a LinearLayout root holding delete and select-all
 * ImageButtons, a RadioGroup, four RadioButtons, a history list and an empty-state text view.
 * inflate builds the tree and hands it to bind. bind resolves the nine ids in order and calls the
 * constructor only after every one is found, so each public field is non-null. The RadioGroup and
 * its buttons are kept as separate fields, each found by its own id.
 */
package com.alverel.ipxdroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alverel.ipxdroid.R;

public final class FragmentHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageButton btnSelectAll;

  /**
   * Each RadioButton is looked up by its own id from the root, not through rgCallType, so these
   * fields are available whether or not the caller ever reads the group.
   */
  @NonNull
  public final RadioButton rbAll;

  @NonNull
  public final RadioButton rbIncoming;

  @NonNull
  public final RadioButton rbMissed;

  @NonNull
  public final RadioButton rbOutgoing;

  /**
   * rgCallType is bound alongside the four buttons; reading which one is checked is left to the
   * caller through this group or the individual buttons.
   */
  @NonNull
  public final RadioGroup rgCallType;

  @NonNull
  public final RecyclerView rvHistory;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Parameters follow the alphabetical order of the fields and of the lookups in bind; the four
   * RadioButtons share a type, so two swapped arguments would compile and fill the wrong fields.
   */
  private FragmentHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnDelete,
      @NonNull ImageButton btnSelectAll, @NonNull RadioButton rbAll,
      @NonNull RadioButton rbIncoming, @NonNull RadioButton rbMissed,
      @NonNull RadioButton rbOutgoing, @NonNull RadioGroup rgCallType,
      @NonNull RecyclerView rvHistory, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnSelectAll = btnSelectAll;
    this.rbAll = rbAll;
    this.rbIncoming = rbIncoming;
    this.rbMissed = rbMissed;
    this.rbOutgoing = rbOutgoing;
    this.rgCallType = rgCallType;
    this.rvHistory = rvHistory;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root gets no layout params from a parent when it
    // is inflated.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root to parent afterwards only when attachToParent is true;
    // that case requires a non-null parent, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups run in field-name order. For example, if rbMissed and tvEmpty are both missing, the
    // break happens at rbMissed, and only that id is reported.
    missingId: {
      id = R.id.btnDelete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnSelectAll;
      ImageButton btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.rbAll;
      RadioButton rbAll = ViewBindings.findChildViewById(rootView, id);
      if (rbAll == null) {
        break missingId;
      }

      id = R.id.rbIncoming;
      RadioButton rbIncoming = ViewBindings.findChildViewById(rootView, id);
      if (rbIncoming == null) {
        break missingId;
      }

      id = R.id.rbMissed;
      RadioButton rbMissed = ViewBindings.findChildViewById(rootView, id);
      if (rbMissed == null) {
        break missingId;
      }

      id = R.id.rbOutgoing;
      RadioButton rbOutgoing = ViewBindings.findChildViewById(rootView, id);
      if (rbOutgoing == null) {
        break missingId;
      }

      id = R.id.rgCallType;
      RadioGroup rgCallType = ViewBindings.findChildViewById(rootView, id);
      if (rgCallType == null) {
        break missingId;
      }

      id = R.id.rvHistory;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException after all nine lookups succeed.
      return new FragmentHistoryBinding((LinearLayout) rootView, btnDelete, btnSelectAll, rbAll,
          rbIncoming, rbMissed, rbOutgoing, rgCallType, rvHistory, tvEmpty);
    }
    // getResourceName turns the id left in id into its full package:type/entry name, so the
    // message ends in something like id/rvHistory instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
