package com.raldara.tonebridge.view.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in and register forms' field checks, as view/LoginView runs them. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    private EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    @Test
    public void usernameLengthIsBoundedOnBothSides() {
        assertFalse(new UsernameValidator(field("ab")).validate());
        assertTrue(new UsernameValidator(field("abc")).validate());
        assertTrue(new UsernameValidator(field("abcdefghijklmno")).validate());
        assertFalse(new UsernameValidator(field("abcdefghijklmnop")).validate());
    }

    @Test
    public void signInFieldNeedsThreeCharactersAndPasswordAny() {
        assertFalse(new UsernameEmailValidator(field("ab")).validate());
        assertTrue(new UsernameEmailValidator(field("a@b")).validate());
        assertFalse(new PasswordValidator(field("")).validate());
        assertTrue(new PasswordValidator(field(" ")).validate());
    }
}
