/*
 * Connects AddressPickerActivity to its layout: tvCurrentAddress and pbAddress are assigned from
 * it, and clicks on the select button go through a debouncing listener to onSelectAddressClicked.
 * The one-argument constructor searches the whole window's decor view.
 */
package com.briridor.mobileapp.ui.address_picker;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.briridor.mobileapp.R;

public class AddressPickerActivity_ViewBinding implements Unbinder {
  private AddressPickerActivity target;

  private View view7f08004b;

  @UiThread
  public AddressPickerActivity_ViewBinding(AddressPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressPickerActivity_ViewBinding(final AddressPickerActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw if an id is missing or the view has the wrong type.
    target.tvCurrentAddress = Utils.findRequiredViewAsType(source, R.id.tvCurrentAddress, "field 'tvCurrentAddress'", TextView.class);
    target.pbAddress = Utils.findRequiredViewAsType(source, R.id.pbAddress, "field 'pbAddress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btnSelectAddress, "method 'onSelectAddressClicked'");
    view7f08004b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAddressClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressPickerActivity target = this.target;
    // unbind works once: it clears target first, so a second call throws IllegalStateException. It
    // then drops both fields and the button's listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurrentAddress = null;
    target.pbAddress = null;

    view7f08004b.setOnClickListener(null);
    view7f08004b = null;
  }
}
