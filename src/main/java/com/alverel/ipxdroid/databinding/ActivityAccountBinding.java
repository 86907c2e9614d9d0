package com.alverel.ipxdroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alverel.ipxdroid.R;

/**
 * Typed references to the eleven fields of R.layout.activity_account. bind() builds an instance
 * only when every field is found, so none is null.
 */
public final class ActivityAccountBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The fields are EditTexts that the layout makes non-focusable, so they show the saved values
   * without being edited.
   */
  @NonNull
  public final EditText etAccountId;

  @NonNull
  public final EditText etCompany;

  @NonNull
  public final EditText etDeviceModel;

  @NonNull
  public final EditText etDeviceVersion;

  @NonNull
  public final EditText etExtenNo;

  @NonNull
  public final EditText etExtenType;

  @NonNull
  public final EditText etFullname;

  @NonNull
  public final EditText etLocation;

  @NonNull
  public final EditText etManufacturer;

  @NonNull
  public final EditText etMobile;

  @NonNull
  public final EditText etSubscriberId;

  private ActivityAccountBinding(@NonNull ScrollView rootView, @NonNull EditText etAccountId,
      @NonNull EditText etCompany, @NonNull EditText etDeviceModel,
      @NonNull EditText etDeviceVersion, @NonNull EditText etExtenNo, @NonNull EditText etExtenType,
      @NonNull EditText etFullname, @NonNull EditText etLocation, @NonNull EditText etManufacturer,
      @NonNull EditText etMobile, @NonNull EditText etSubscriberId) {
    this.rootView = rootView;
    this.etAccountId = etAccountId;
    this.etCompany = etCompany;
    this.etDeviceModel = etDeviceModel;
    this.etDeviceVersion = etDeviceVersion;
    this.etExtenNo = etExtenNo;
    this.etExtenType = etExtenType;
    this.etFullname = etFullname;
    this.etLocation = etLocation;
    this.etManufacturer = etManufacturer;
    this.etMobile = etMobile;
    this.etSubscriberId = etSubscriberId;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only supplies layout params; it is attached here on
    // request, and a null parent then fails at addView.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.etAccountId;
      EditText etAccountId = ViewBindings.findChildViewById(rootView, id);
      if (etAccountId == null) {
        break missingId;
      }

      id = R.id.etCompany;
      EditText etCompany = ViewBindings.findChildViewById(rootView, id);
      if (etCompany == null) {
        break missingId;
      }

      id = R.id.etDeviceModel;
      EditText etDeviceModel = ViewBindings.findChildViewById(rootView, id);
      if (etDeviceModel == null) {
        break missingId;
      }

      id = R.id.etDeviceVersion;
      EditText etDeviceVersion = ViewBindings.findChildViewById(rootView, id);
      if (etDeviceVersion == null) {
        break missingId;
      }

      id = R.id.etExtenNo;
      EditText etExtenNo = ViewBindings.findChildViewById(rootView, id);
      if (etExtenNo == null) {
        break missingId;
      }

      id = R.id.etExtenType;
      EditText etExtenType = ViewBindings.findChildViewById(rootView, id);
      if (etExtenType == null) {
        break missingId;
      }

      id = R.id.etFullname;
      EditText etFullname = ViewBindings.findChildViewById(rootView, id);
      if (etFullname == null) {
        break missingId;
      }

      id = R.id.etLocation;
      EditText etLocation = ViewBindings.findChildViewById(rootView, id);
      if (etLocation == null) {
        break missingId;
      }

      id = R.id.etManufacturer;
      EditText etManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (etManufacturer == null) {
        break missingId;
      }

      id = R.id.etMobile;
      EditText etMobile = ViewBindings.findChildViewById(rootView, id);
      if (etMobile == null) {
        break missingId;
      }

      id = R.id.etSubscriberId;
      EditText etSubscriberId = ViewBindings.findChildViewById(rootView, id);
      if (etSubscriberId == null) {
        break missingId;
      }

      // The account screen scrolls, so the layout root is a ScrollView; any other root throws
      // ClassCastException here.
      return new ActivityAccountBinding((ScrollView) rootView, etAccountId, etCompany,
          etDeviceModel, etDeviceVersion, etExtenNo, etExtenType, etFullname, etLocation,
          etManufacturer, etMobile, etSubscriberId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
