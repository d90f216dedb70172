/*
 * Checks that an EditText holds an email address using Android's Patterns.EMAIL_ADDRESS regex.
 * When a TextInputLayout was given, it shows or clears an error there to match the result.
 */
package com.raldara.tonebridge.view.validators;

import android.util.Patterns;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class EmailValidator extends EditTextValidator {
    public EmailValidator(EditText editText) {
        super(editText);
    }

    public EmailValidator(EditText editText, TextInputLayout textInputLayout) {
        super(editText, textInputLayout);
    }

    @Override
    public boolean validate() {
        // matches() requires the whole text to fit the pattern, so an empty field or text with
        // surrounding spaces fails.
        if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
            if (textInputLayout != null) {
                textInputLayout.setError("Enter a valid email address");
                textInputLayout.setErrorEnabled(true);
            }
            return false;
        } else {
            if (textInputLayout != null) {
                // On success the error is switched off and its text cleared, so a message from an
                // earlier failed check disappears.
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setError("");
            }
            return true;
        }
    }
}
