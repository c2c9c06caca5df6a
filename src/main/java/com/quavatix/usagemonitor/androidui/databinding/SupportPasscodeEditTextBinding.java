/*
 * Wraps a single EditText that is itself the root of its view tree. bind therefore needs no child
 * lookups; it only checks for null and casts, and both fields end up referring to that one view.
 */
package com.quavatix.usagemonitor.androidui.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

public final class SupportPasscodeEditTextBinding {
  @NonNull
  private final EditText rootView;

  @NonNull
  public final EditText editText;

  private SupportPasscodeEditTextBinding(@NonNull EditText rootView, @NonNull EditText editText) {
    this.rootView = rootView;
    this.editText = editText;
  }

  @NonNull
  public static SupportPasscodeEditTextBinding bind(@NonNull View rootView) {
    // Rejects a null view with a NullPointerException whose message is "rootView", before the cast
    // can run.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    EditText editText = (EditText) rootView;

    return new SupportPasscodeEditTextBinding((EditText) rootView, editText);
  }
}
