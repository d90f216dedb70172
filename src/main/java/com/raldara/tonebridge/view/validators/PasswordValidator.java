/*
 * Accepts a password when the field holds at least one character, and shows or clears an error on
 * the optional layout.
 */
package com.raldara.tonebridge.view.validators;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class PasswordValidator extends EditTextValidator {
    public PasswordValidator(EditText editText) {
        super(editText);
    }

    public PasswordValidator(EditText editText, TextInputLayout textInputLayout) {
        super(editText, textInputLayout);
    }

    @Override
    public boolean validate() {
        // No trimming is done, so a single space passes; only an empty field fails.
        if (editText.getText().toString().length() < 1) {
            if (textInputLayout != null) {
                textInputLayout.setError("Password cannot be empty");
                textInputLayout.setErrorEnabled(true);
            }
            return false;
        } else {
            if (textInputLayout != null) {
                // On success the error is turned off and its text cleared, so a message from an
                // earlier failed check does not linger.
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setError("");
            }
            return true;
        }
    }
}
