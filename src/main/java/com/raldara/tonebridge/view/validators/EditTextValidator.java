/*
 * Base for checks on one EditText, with an optional TextInputLayout for errors; the one-argument
 * constructor leaves it null, which subclasses check before reporting.
 */
package com.raldara.tonebridge.view.validators;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public abstract class EditTextValidator {

    protected EditText editText;
    protected TextInputLayout textInputLayout;

    /**
     * Returns whether the field's current text passes.
     */
    public abstract boolean validate();

    public EditTextValidator(EditText editText) {
        this.editText = editText;
    }

    public EditTextValidator(EditText editText, TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
        this.editText = editText;
    }
}
