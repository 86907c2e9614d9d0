/*
 * Inflates the fragment_message layout, or takes an already inflated root, and resolves 14
 * descendant views into typed public final fields. Both inflate overloads inflate without
 * attaching, optionally add the root to the parent themselves, and hand it to bind. bind checks
 * the IDs in a fixed order and either constructs the holder or throws a NullPointerException
 * naming the first ID not found. A partly bound instance therefore never exists.
 */
package com.alverel.ipxdroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alverel.ipxdroid.R;

/**
 * Each instance is tied to a single view tree, because its fields cannot be reassigned; binding a
 * newly inflated layout needs a new instance.
 */
public final class FragmentMessageBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to ConstraintLayout only after the lookups, so a root
   * of any other type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btAddContact;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnRefuse;

  @NonNull
  public final Button btnSendMsg;

  @NonNull
  public final Button btnSendStatus;

  @NonNull
  public final Button btnSubscribe;

  @NonNull
  public final EditText etContact;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final EditText etMsgDest;

  @NonNull
  public final EditText etStatus;

  @NonNull
  public final LinearLayout messagelayout;

  @NonNull
  public final LinearLayout presencelayout;

  @NonNull
  public final RecyclerView rvContacts;

  /**
   * Private and performs no checks of its own; bind guarantees every argument is non-null before
   * calling it.
   */
  private FragmentMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btAddContact, @NonNull Button btnAccept, @NonNull Button btnClear,
      @NonNull Button btnRefuse, @NonNull Button btnSendMsg, @NonNull Button btnSendStatus,
      @NonNull Button btnSubscribe, @NonNull EditText etContact, @NonNull EditText etMessage,
      @NonNull EditText etMsgDest, @NonNull EditText etStatus, @NonNull LinearLayout messagelayout,
      @NonNull LinearLayout presencelayout, @NonNull RecyclerView rvContacts) {
    this.rootView = rootView;
    this.btAddContact = btAddContact;
    this.btnAccept = btnAccept;
    this.btnClear = btnClear;
    this.btnRefuse = btnRefuse;
    this.btnSendMsg = btnSendMsg;
    this.btnSendStatus = btnSendStatus;
    this.btnSubscribe = btnSubscribe;
    this.etContact = etContact;
    this.etMessage = etMessage;
    this.etMsgDest = etMsgDest;
    this.etStatus = etStatus;
    this.messagelayout = messagelayout;
    this.presencelayout = presencelayout;
    this.rvContacts = rvContacts;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root rather than parent. parent, if
    // given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.fragment_message, parent, false);
    // A true flag requires a non-null parent, since parent is dereferenced to add the view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessageBinding bind(@NonNull View rootView) {
    // The first view that is not found leaves the block; its ID is reported in the exception.
    int id;
    // Each id assignment comes before its lookup. For example, if the first six views are found
    // and btnSubscribe is not, the break leaves id at R.id.btnSubscribe.
    missingId: {
      id = R.id.btAddContact;
      ImageButton btAddContact = ViewBindings.findChildViewById(rootView, id);
      if (btAddContact == null) {
        break missingId;
      }

      id = R.id.btnAccept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnRefuse;
      Button btnRefuse = ViewBindings.findChildViewById(rootView, id);
      if (btnRefuse == null) {
        break missingId;
      }

      id = R.id.btnSendMsg;
      Button btnSendMsg = ViewBindings.findChildViewById(rootView, id);
      if (btnSendMsg == null) {
        break missingId;
      }

      id = R.id.btnSendStatus;
      Button btnSendStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnSendStatus == null) {
        break missingId;
      }

      id = R.id.btnSubscribe;
      Button btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.etContact;
      EditText etContact = ViewBindings.findChildViewById(rootView, id);
      if (etContact == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.etMsgDest;
      EditText etMsgDest = ViewBindings.findChildViewById(rootView, id);
      if (etMsgDest == null) {
        break missingId;
      }

      id = R.id.etStatus;
      EditText etStatus = ViewBindings.findChildViewById(rootView, id);
      if (etStatus == null) {
        break missingId;
      }

      id = R.id.messagelayout;
      LinearLayout messagelayout = ViewBindings.findChildViewById(rootView, id);
      if (messagelayout == null) {
        break missingId;
      }

      id = R.id.presencelayout;
      LinearLayout presencelayout = ViewBindings.findChildViewById(rootView, id);
      if (presencelayout == null) {
        break missingId;
      }

      id = R.id.rvContacts;
      RecyclerView rvContacts = ViewBindings.findChildViewById(rootView, id);
      if (rvContacts == null) {
        break missingId;
      }

      // Positional order must match the constructor. The six Buttons and four EditTexts would
      // still compile if two of the same type were swapped, silently binding the wrong widget to a
      // field.
      return new FragmentMessageBinding((ConstraintLayout) rootView, btAddContact, btnAccept,
          btnClear, btnRefuse, btnSendMsg, btnSendStatus, btnSubscribe, etContact, etMessage,
          etMsgDest, etStatus, messagelayout, presencelayout, rvContacts);
    }
    // Reached only after a break. The message uses the same package:type/entry resource name as
    // the in-call binding, for example "com.alverel.ipxdroid:id/etStatus".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
