package com.alverel.ipxdroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alverel.ipxdroid.R;

/**
 * Typed references to the eight views of R.layout.activity_login. bind() builds an instance only
 * when all of them are found, so no field is null.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final CheckBox cbAgree;

  @NonNull
  public final CheckBox cbPrivacy;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etMobile;

  /**
   * rbSms and rbCode share one RadioGroup in the layout, so checking one unchecks the other; the
   * group itself has no id and no field.
   */
  @NonNull
  public final RadioButton rbCode;

  @NonNull
  public final RadioButton rbSms;

  @NonNull
  public final TextView txtPrivacy;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull Button btnAction,
      @NonNull CheckBox cbAgree, @NonNull CheckBox cbPrivacy, @NonNull EditText etCode,
      @NonNull EditText etMobile, @NonNull RadioButton rbCode, @NonNull RadioButton rbSms,
      @NonNull TextView txtPrivacy) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.cbAgree = cbAgree;
    this.cbPrivacy = cbPrivacy;
    this.etCode = etCode;
    this.etMobile = etMobile;
    this.rbCode = rbCode;
    this.rbSms = rbSms;
    this.txtPrivacy = txtPrivacy;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only supplies layout params; it is attached here on
    // request, and a null parent then fails at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.cbAgree;
      CheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.cbPrivacy;
      CheckBox cbPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (cbPrivacy == null) {
        break missingId;
      }

      id = R.id.etCode;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.etMobile;
      EditText etMobile = ViewBindings.findChildViewById(rootView, id);
      if (etMobile == null) {
        break missingId;
      }

      id = R.id.rbCode;
      RadioButton rbCode = ViewBindings.findChildViewById(rootView, id);
      if (rbCode == null) {
        break missingId;
      }

      id = R.id.rbSms;
      RadioButton rbSms = ViewBindings.findChildViewById(rootView, id);
      if (rbSms == null) {
        break missingId;
      }

      id = R.id.txtPrivacy;
      TextView txtPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (txtPrivacy == null) {
        break missingId;
      }

      // The login form scrolls, so the layout root is a ScrollView; any other root throws
      // ClassCastException here.
      return new ActivityLoginBinding((ScrollView) rootView, btnAction, cbAgree, cbPrivacy, etCode,
          etMobile, rbCode, rbSms, txtPrivacy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
