/*
 * Checks that a username's length falls in a fixed range, and shows or clears an error on the
 * optional layout.
 */
package com.raldara.tonebridge.view.validators;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class UsernameValidator extends EditTextValidator {
    public UsernameValidator(EditText editText) {
        super(editText);
    }

    public UsernameValidator(EditText editText, TextInputLayout textInputLayout) {
        super(editText, textInputLayout);
    }

    @Override
    public boolean validate() {
        // Both bounds are inclusive: 3 and 15 characters pass, while 2 or 16 fail; the text is not
        // trimmed, so spaces count.
        if (editText.getText().toString().length() < 3 || editText.getText().toString().length() > 15) {
            if (textInputLayout != null) {
                textInputLayout.setError("Username must be between 3 and 15 characters");
                textInputLayout.setErrorEnabled(true);
            }
            return false;
        } else {
            // A passing check removes any error left from an earlier failure.
            if (textInputLayout != null) {
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setError("");
            }
            return true;
        }
    }
}
