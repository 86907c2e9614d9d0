/*
 * Gives typed access to the fragment_dialpad layout under a ConstraintLayout root: twelve key
 * Buttons (one through zero plus star and sharp), a backspace and a dial ImageButton, an EditText,
 * a TextView and a Barrier. inflate turns the layout into a view tree and passes it to bind. bind
 * resolves all seventeen ids before calling the constructor, so no field is ever left null.
 * Nothing here attaches listeners or text; the fields are only references for the caller to act
 * on.
 */
package com.alverel.ipxdroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alverel.ipxdroid.R;

public final class FragmentDialpadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier is a ConstraintLayout helper that positions other views, but it is still a View with
   * an id, so bind looks it up and fails when it is absent, just as for any other view.
   */
  @NonNull
  public final Barrier barrierHeader;

  @NonNull
  public final ImageButton btnBackSpace;

  @NonNull
  public final ImageButton dial;

  /**
   * The key fields are declared alphabetically (eight, five, four, and so on), not in keypad
   * order, so code that needs the keys in dial order must arrange them itself.
   */
  @NonNull
  public final Button eight;

  @NonNull
  public final EditText etsipaddress;

  @NonNull
  public final Button five;

  @NonNull
  public final Button four;

  @NonNull
  public final TextView nameofdialed;

  @NonNull
  public final Button nine;

  @NonNull
  public final Button one;

  @NonNull
  public final Button seven;

  @NonNull
  public final Button sharp;

  @NonNull
  public final Button six;

  @NonNull
  public final Button star;

  @NonNull
  public final Button three;

  @NonNull
  public final Button two;

  @NonNull
  public final Button zero;

  /**
   * Parameters follow the same alphabetical order as the fields and the lookups in bind; because
   * twelve of them share the Button type, two swapped arguments would still compile and put one
   * key's view in another key's field.
   */
  private FragmentDialpadBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierHeader, @NonNull ImageButton btnBackSpace,
      @NonNull ImageButton dial, @NonNull Button eight, @NonNull EditText etsipaddress,
      @NonNull Button five, @NonNull Button four, @NonNull TextView nameofdialed,
      @NonNull Button nine, @NonNull Button one, @NonNull Button seven, @NonNull Button sharp,
      @NonNull Button six, @NonNull Button star, @NonNull Button three, @NonNull Button two,
      @NonNull Button zero) {
    this.rootView = rootView;
    this.barrierHeader = barrierHeader;
    this.btnBackSpace = btnBackSpace;
    this.dial = dial;
    this.eight = eight;
    this.etsipaddress = etsipaddress;
    this.five = five;
    this.four = four;
    this.nameofdialed = nameofdialed;
    this.nine = nine;
    this.one = one;
    this.seven = seven;
    this.sharp = sharp;
    this.six = six;
    this.star = star;
    this.three = three;
    this.two = two;
    this.zero = zero;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialpadBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root gets no layout params from a parent when it
    // is inflated.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialpadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that attaching is decided on the next lines; attachToParent true with a
    // null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_dialpad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialpadBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    missingId: {
      // The resource id is barrier_header while the field is barrierHeader, so an error for this
      // view names barrier_header, not the field name.
      id = R.id.barrier_header;
      Barrier barrierHeader = ViewBindings.findChildViewById(rootView, id);
      if (barrierHeader == null) {
        break missingId;
      }

      id = R.id.btnBackSpace;
      ImageButton btnBackSpace = ViewBindings.findChildViewById(rootView, id);
      if (btnBackSpace == null) {
        break missingId;
      }

      id = R.id.dial;
      ImageButton dial = ViewBindings.findChildViewById(rootView, id);
      if (dial == null) {
        break missingId;
      }

      id = R.id.eight;
      Button eight = ViewBindings.findChildViewById(rootView, id);
      if (eight == null) {
        break missingId;
      }

      id = R.id.etsipaddress;
      EditText etsipaddress = ViewBindings.findChildViewById(rootView, id);
      if (etsipaddress == null) {
        break missingId;
      }

      id = R.id.five;
      Button five = ViewBindings.findChildViewById(rootView, id);
      if (five == null) {
        break missingId;
      }

      id = R.id.four;
      Button four = ViewBindings.findChildViewById(rootView, id);
      if (four == null) {
        break missingId;
      }

      id = R.id.nameofdialed;
      TextView nameofdialed = ViewBindings.findChildViewById(rootView, id);
      if (nameofdialed == null) {
        break missingId;
      }

      id = R.id.nine;
      Button nine = ViewBindings.findChildViewById(rootView, id);
      if (nine == null) {
        break missingId;
      }

      id = R.id.one;
      Button one = ViewBindings.findChildViewById(rootView, id);
      if (one == null) {
        break missingId;
      }

      id = R.id.seven;
      Button seven = ViewBindings.findChildViewById(rootView, id);
      if (seven == null) {
        break missingId;
      }

      id = R.id.sharp;
      Button sharp = ViewBindings.findChildViewById(rootView, id);
      if (sharp == null) {
        break missingId;
      }

      id = R.id.six;
      Button six = ViewBindings.findChildViewById(rootView, id);
      if (six == null) {
        break missingId;
      }

      id = R.id.star;
      Button star = ViewBindings.findChildViewById(rootView, id);
      if (star == null) {
        break missingId;
      }

      id = R.id.three;
      Button three = ViewBindings.findChildViewById(rootView, id);
      if (three == null) {
        break missingId;
      }

      id = R.id.two;
      Button two = ViewBindings.findChildViewById(rootView, id);
      if (two == null) {
        break missingId;
      }

      id = R.id.zero;
      Button zero = ViewBindings.findChildViewById(rootView, id);
      if (zero == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException
      // here, after all seventeen lookups have succeeded.
      return new FragmentDialpadBinding((ConstraintLayout) rootView, barrierHeader, btnBackSpace,
          dial, eight, etsipaddress, five, four, nameofdialed, nine, one, seven, sharp, six, star,
          three, two, zero);
    }
    // At the break, id still holds the last value assigned. For example, if sharp is missing, the
    // message names sharp, and six, star, three, two and zero were never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
