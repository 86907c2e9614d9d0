/*
 * Inflates the fragment_in_call layout, or takes an already inflated root, and collects typed
 * references to 35 of its descendant views in one pass, so callers need no further ID lookups.
 * Both inflate overloads end in bind. bind looks up each ID in a fixed order and either builds the
 * holder or throws, naming the first ID it could not find. The holder exposes the root through
 * getRoot and each child as a public final field. Nothing is reassigned after construction, so a
 * holder stays tied to the one view tree it was built from.
 */
package com.alverel.ipxdroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alverel.ipxdroid.R;

/**
 * Every field is final and set from a lookup result that bind has already checked for null, so no
 * field needs a null check after construction. Inflating the layout again requires a new instance
 * to reach the new views.
 */
public final class FragmentInCallBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout. bind casts the supplied root to this type only
   * after every child lookup passes, so a root of another type fails with a ClassCastException
   * rather than the missing-view error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionGrid;

  @NonNull
  public final ImageButton btnAnswer;

  @NonNull
  public final ImageButton btnConference;

  @NonNull
  public final ImageButton btnHangup;

  @NonNull
  public final ImageButton btnHold;

  @NonNull
  public final ImageButton btnKeypad;

  @NonNull
  public final ImageButton btnMute;

  @NonNull
  public final ImageButton btnRejectIncoming;

  @NonNull
  public final ImageButton btnSpeaker;

  @NonNull
  public final ImageButton btnSwap;

  @NonNull
  public final ImageButton btnTransfer;

  /**
   * A ConstraintLayout Group draws nothing itself; changing its visibility applies to the views it
   * references, none of which are named in this class.
   */
  @NonNull
  public final Group groupConnected;

  @NonNull
  public final Group groupIncoming;

  @NonNull
  public final Group groupOneLine;

  @NonNull
  public final ImageView imgStatusLine1;

  @NonNull
  public final ImageView imgStatusLine2;

  @NonNull
  public final LinearLayout rowConference;

  @NonNull
  public final LinearLayout rowLine1;

  @NonNull
  public final LinearLayout rowLine2;

  @NonNull
  public final TextView tvConferenceLabel;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvHoldLabel;

  @NonNull
  public final TextView tvKeypadLabel;

  @NonNull
  public final TextView tvLine1Caller;

  @NonNull
  public final TextView tvLine1Duration;

  @NonNull
  public final TextView tvLine2Caller;

  @NonNull
  public final TextView tvLine2Duration;

  @NonNull
  public final TextView tvMuteLabel;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNumber;

  @NonNull
  public final TextView tvSpeakerLabel;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSwapLabel;

  @NonNull
  public final TextView tvTransferLabel;

  @NonNull
  public final LinearLayout twoLineContainer;

  /**
   * Private, so an instance can only come from bind, directly or through inflate. It stores each
   * reference as given without checking it and relies on bind's null checks having passed.
   */
  private FragmentInCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionGrid, @NonNull ImageButton btnAnswer,
      @NonNull ImageButton btnConference, @NonNull ImageButton btnHangup,
      @NonNull ImageButton btnHold, @NonNull ImageButton btnKeypad, @NonNull ImageButton btnMute,
      @NonNull ImageButton btnRejectIncoming, @NonNull ImageButton btnSpeaker,
      @NonNull ImageButton btnSwap, @NonNull ImageButton btnTransfer,
      @NonNull Group groupConnected, @NonNull Group groupIncoming, @NonNull Group groupOneLine,
      @NonNull ImageView imgStatusLine1, @NonNull ImageView imgStatusLine2,
      @NonNull LinearLayout rowConference, @NonNull LinearLayout rowLine1,
      @NonNull LinearLayout rowLine2, @NonNull TextView tvConferenceLabel,
      @NonNull TextView tvDuration, @NonNull TextView tvHoldLabel, @NonNull TextView tvKeypadLabel,
      @NonNull TextView tvLine1Caller, @NonNull TextView tvLine1Duration,
      @NonNull TextView tvLine2Caller, @NonNull TextView tvLine2Duration,
      @NonNull TextView tvMuteLabel, @NonNull TextView tvName, @NonNull TextView tvNumber,
      @NonNull TextView tvSpeakerLabel, @NonNull TextView tvStatus, @NonNull TextView tvSwapLabel,
      @NonNull TextView tvTransferLabel, @NonNull LinearLayout twoLineContainer) {
    this.rootView = rootView;
    this.actionGrid = actionGrid;
    this.btnAnswer = btnAnswer;
    this.btnConference = btnConference;
    this.btnHangup = btnHangup;
    this.btnHold = btnHold;
    this.btnKeypad = btnKeypad;
    this.btnMute = btnMute;
    this.btnRejectIncoming = btnRejectIncoming;
    this.btnSpeaker = btnSpeaker;
    this.btnSwap = btnSwap;
    this.btnTransfer = btnTransfer;
    this.groupConnected = groupConnected;
    this.groupIncoming = groupIncoming;
    this.groupOneLine = groupOneLine;
    this.imgStatusLine1 = imgStatusLine1;
    this.imgStatusLine2 = imgStatusLine2;
    this.rowConference = rowConference;
    this.rowLine1 = rowLine1;
    this.rowLine2 = rowLine2;
    this.tvConferenceLabel = tvConferenceLabel;
    this.tvDuration = tvDuration;
    this.tvHoldLabel = tvHoldLabel;
    this.tvKeypadLabel = tvKeypadLabel;
    this.tvLine1Caller = tvLine1Caller;
    this.tvLine1Duration = tvLine1Duration;
    this.tvLine2Caller = tvLine2Caller;
    this.tvLine2Duration = tvLine2Duration;
    this.tvMuteLabel = tvMuteLabel;
    this.tvName = tvName;
    this.tvNumber = tvNumber;
    this.tvSpeakerLabel = tvSpeakerLabel;
    this.tvStatus = tvStatus;
    this.tvSwapLabel = tvSwapLabel;
    this.tvTransferLabel = tvTransferLabel;
    this.twoLineContainer = twoLineContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the inflater has nothing to build the
   * root's layout params from, and the returned root is left unattached.
   */
  @NonNull
  public static FragmentInCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * view. When it is false, parent may be null and is used only by the inflater.
   */
  @NonNull
  public static FragmentInCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because LayoutInflater would otherwise return parent
    // instead of the inflated root, and bind needs the layout's own root. The parent is still
    // passed so the root's layout params match that parent's type.
    View root = inflater.inflate(R.layout.fragment_in_call, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps root pointing at the inflated layout root, which both bind and
      // getRoot depend on.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout whose descendants include every ID checked below.
   * ViewBindings.findChildViewById searches the views beneath rootView, and a null result for any
   * one of them aborts the whole bind.
   */
  @NonNull
  public static FragmentInCallBinding bind(@NonNull View rootView) {
    // The first view that is not found leaves the block; its ID is reported in the exception.
    int id;
    // id is overwritten before each lookup, so after a break it still holds the ID that failed.
    // Example: if actionGrid and btnAnswer are found but btnConference is not, the break leaves id
    // equal to R.id.btnConference, and the two views already found are discarded.
    missingId: {
      id = R.id.actionGrid;
      LinearLayout actionGrid = ViewBindings.findChildViewById(rootView, id);
      if (actionGrid == null) {
        break missingId;
      }

      id = R.id.btnAnswer;
      ImageButton btnAnswer = ViewBindings.findChildViewById(rootView, id);
      if (btnAnswer == null) {
        break missingId;
      }

      id = R.id.btnConference;
      ImageButton btnConference = ViewBindings.findChildViewById(rootView, id);
      if (btnConference == null) {
        break missingId;
      }

      id = R.id.btnHangup;
      ImageButton btnHangup = ViewBindings.findChildViewById(rootView, id);
      if (btnHangup == null) {
        break missingId;
      }

      id = R.id.btnHold;
      ImageButton btnHold = ViewBindings.findChildViewById(rootView, id);
      if (btnHold == null) {
        break missingId;
      }

      id = R.id.btnKeypad;
      ImageButton btnKeypad = ViewBindings.findChildViewById(rootView, id);
      if (btnKeypad == null) {
        break missingId;
      }

      id = R.id.btnMute;
      ImageButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btnRejectIncoming;
      ImageButton btnRejectIncoming = ViewBindings.findChildViewById(rootView, id);
      if (btnRejectIncoming == null) {
        break missingId;
      }

      id = R.id.btnSpeaker;
      ImageButton btnSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeaker == null) {
        break missingId;
      }

      id = R.id.btnSwap;
      ImageButton btnSwap = ViewBindings.findChildViewById(rootView, id);
      if (btnSwap == null) {
        break missingId;
      }

      id = R.id.btnTransfer;
      ImageButton btnTransfer = ViewBindings.findChildViewById(rootView, id);
      if (btnTransfer == null) {
        break missingId;
      }

      // Groups are looked up by ID like any other view, so a missing Group fails bind exactly as a
      // missing button does.
      id = R.id.groupConnected;
      Group groupConnected = ViewBindings.findChildViewById(rootView, id);
      if (groupConnected == null) {
        break missingId;
      }

      id = R.id.groupIncoming;
      Group groupIncoming = ViewBindings.findChildViewById(rootView, id);
      if (groupIncoming == null) {
        break missingId;
      }

      id = R.id.groupOneLine;
      Group groupOneLine = ViewBindings.findChildViewById(rootView, id);
      if (groupOneLine == null) {
        break missingId;
      }

      id = R.id.imgStatusLine1;
      ImageView imgStatusLine1 = ViewBindings.findChildViewById(rootView, id);
      if (imgStatusLine1 == null) {
        break missingId;
      }

      id = R.id.imgStatusLine2;
      ImageView imgStatusLine2 = ViewBindings.findChildViewById(rootView, id);
      if (imgStatusLine2 == null) {
        break missingId;
      }

      id = R.id.rowConference;
      LinearLayout rowConference = ViewBindings.findChildViewById(rootView, id);
      if (rowConference == null) {
        break missingId;
      }

      id = R.id.rowLine1;
      LinearLayout rowLine1 = ViewBindings.findChildViewById(rootView, id);
      if (rowLine1 == null) {
        break missingId;
      }

      id = R.id.rowLine2;
      LinearLayout rowLine2 = ViewBindings.findChildViewById(rootView, id);
      if (rowLine2 == null) {
        break missingId;
      }

      id = R.id.tvConferenceLabel;
      TextView tvConferenceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvConferenceLabel == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvHoldLabel;
      TextView tvHoldLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHoldLabel == null) {
        break missingId;
      }

      id = R.id.tvKeypadLabel;
      TextView tvKeypadLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvKeypadLabel == null) {
        break missingId;
      }

      id = R.id.tvLine1Caller;
      TextView tvLine1Caller = ViewBindings.findChildViewById(rootView, id);
      if (tvLine1Caller == null) {
        break missingId;
      }

      id = R.id.tvLine1Duration;
      TextView tvLine1Duration = ViewBindings.findChildViewById(rootView, id);
      if (tvLine1Duration == null) {
        break missingId;
      }

      id = R.id.tvLine2Caller;
      TextView tvLine2Caller = ViewBindings.findChildViewById(rootView, id);
      if (tvLine2Caller == null) {
        break missingId;
      }

      id = R.id.tvLine2Duration;
      TextView tvLine2Duration = ViewBindings.findChildViewById(rootView, id);
      if (tvLine2Duration == null) {
        break missingId;
      }

      id = R.id.tvMuteLabel;
      TextView tvMuteLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMuteLabel == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvNumber;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      id = R.id.tvSpeakerLabel;
      TextView tvSpeakerLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeakerLabel == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvSwapLabel;
      TextView tvSwapLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSwapLabel == null) {
        break missingId;
      }

      id = R.id.tvTransferLabel;
      TextView tvTransferLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferLabel == null) {
        break missingId;
      }

      id = R.id.twoLineContainer;
      LinearLayout twoLineContainer = ViewBindings.findChildViewById(rootView, id);
      if (twoLineContainer == null) {
        break missingId;
      }

      // Reached only when all 35 lookups returned non-null. Arguments are positional, and ten are
      // ImageButtons and fifteen are TextViews, so swapping two of the same type would still
      // compile but bind the wrong widget to a field. The order must match the constructor's
      // parameter list.
      return new FragmentInCallBinding((ConstraintLayout) rootView, actionGrid, btnAnswer,
          btnConference, btnHangup, btnHold, btnKeypad, btnMute, btnRejectIncoming, btnSpeaker,
          btnSwap, btnTransfer, groupConnected, groupIncoming, groupOneLine, imgStatusLine1,
          imgStatusLine2, rowConference, rowLine1, rowLine2, tvConferenceLabel, tvDuration,
          tvHoldLabel, tvKeypadLabel, tvLine1Caller, tvLine1Duration, tvLine2Caller,
          tvLine2Duration, tvMuteLabel, tvName, tvNumber, tvSpeakerLabel, tvStatus, tvSwapLabel,
          tvTransferLabel, twoLineContainer);
    }
    // Only reachable through a break, so id here is always the ID whose lookup failed.
    // getResourceName turns that integer into the readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces here, at bind time, instead of at first use of a field. The message
    // carries the full resource name in package:type/entry form, for example
    // "com.alverel.ipxdroid:id/btnSwap".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
