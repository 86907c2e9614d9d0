/*
 * Holds typed references to the thirteen child views of the fragment_console layout under a
 * ConstraintLayout root: a refresh button, three dividers, a progress bar, a forward-extensions
 * list, two switches and five text views. inflate builds the tree from the layout and hands it to
 * bind. bind looks up each view by id in turn and only then calls the private constructor, so
 * every public field is set once and is non-null. getRoot returns that same root for the caller to
 * use as its content view.
 */
package com.alverel.ipxdroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alverel.ipxdroid.R;

public final class FragmentConsoleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnRefresh;

  /**
   * The three dividers are typed as plain View, so only View methods are reachable through them
   * without a cast.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvForwardExtensions;

  /**
   * Both switches are typed as the appcompat SwitchCompat; the view found under each id must be
   * that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchDnd;

  @NonNull
  public final SwitchCompat switchGsm;

  @NonNull
  public final TextView tvDndLabel;

  @NonNull
  public final TextView tvForwardLabel;

  @NonNull
  public final TextView tvForwardMode;

  @NonNull
  public final TextView tvGsmLabel;

  @NonNull
  public final TextView tvTitle;

  private FragmentConsoleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnRefresh, @NonNull View divider1, @NonNull View divider2,
      @NonNull View divider3, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvForwardExtensions, @NonNull SwitchCompat switchDnd,
      @NonNull SwitchCompat switchGsm, @NonNull TextView tvDndLabel,
      @NonNull TextView tvForwardLabel, @NonNull TextView tvForwardMode,
      @NonNull TextView tvGsmLabel, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.progressBar = progressBar;
    this.rvForwardExtensions = rvForwardExtensions;
    this.switchDnd = switchDnd;
    this.switchGsm = switchGsm;
    this.tvDndLabel = tvDndLabel;
    this.tvForwardLabel = tvForwardLabel;
    this.tvForwardMode = tvForwardMode;
    this.tvGsmLabel = tvGsmLabel;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root passed to the constructor, the same object on every call; each public field
   * is a view inside this one tree.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attach, so the root gets no layout params from a parent when it
    // is inflated.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and then adds the root itself when asked; attachToParent true
    // requires a non-null parent, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_console, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsoleBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups run in field-name order, not screen order. For example, if both switchGsm and
    // tvTitle are missing, the break happens at switchGsm, tvTitle is never searched for, and only
    // switchGsm appears in the message.
    missingId: {
      id = R.id.btnRefresh;
      ImageButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvForwardExtensions;
      RecyclerView rvForwardExtensions = ViewBindings.findChildViewById(rootView, id);
      if (rvForwardExtensions == null) {
        break missingId;
      }

      id = R.id.switchDnd;
      SwitchCompat switchDnd = ViewBindings.findChildViewById(rootView, id);
      if (switchDnd == null) {
        break missingId;
      }

      id = R.id.switchGsm;
      SwitchCompat switchGsm = ViewBindings.findChildViewById(rootView, id);
      if (switchGsm == null) {
        break missingId;
      }

      id = R.id.tvDndLabel;
      TextView tvDndLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDndLabel == null) {
        break missingId;
      }

      id = R.id.tvForwardLabel;
      TextView tvForwardLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvForwardLabel == null) {
        break missingId;
      }

      id = R.id.tvForwardMode;
      TextView tvForwardMode = ViewBindings.findChildViewById(rootView, id);
      if (tvForwardMode == null) {
        break missingId;
      }

      id = R.id.tvGsmLabel;
      TextView tvGsmLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvGsmLabel == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; a layout with another root type fails here with
      // ClassCastException even when all thirteen children were found.
      return new FragmentConsoleBinding((ConstraintLayout) rootView, btnRefresh, divider1, divider2,
          divider3, progressBar, rvForwardExtensions, switchDnd, switchGsm, tvDndLabel,
          tvForwardLabel, tvForwardMode, tvGsmLabel, tvTitle);
    }
    // getResourceName turns the failing integer id into its full package:type/entry name, so the
    // message ends in something like id/progressBar rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
