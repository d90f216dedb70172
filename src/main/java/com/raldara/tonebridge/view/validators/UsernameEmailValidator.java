/*
 * Checks a username-or-email field by length alone, and reports through the optional layout the
 * same way as the other validators.
 */
package com.raldara.tonebridge.view.validators;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class UsernameEmailValidator extends EditTextValidator {
    public UsernameEmailValidator(EditText editText) {
        super(editText);
    }

    public UsernameEmailValidator(EditText editText, TextInputLayout textInputLayout) {
        super(editText, textInputLayout);
    }

    @Override
    public boolean validate() {
        // Three characters or more pass with no upper limit, and length is the only test: "ab"
        // fails and "abc" passes.
        if (editText.getText().toString().length() < 3) {
            if (textInputLayout != null) {
                textInputLayout.setError("Username cannot be less than 3 characters");
                textInputLayout.setErrorEnabled(true);
            }
            return false;
        } else {
            // Clearing runs on every pass, so an error message from an earlier failure is removed.
            if (textInputLayout != null) {
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setError("");
            }
            return true;
        }
    }
}
