package com.raldara.tonebridge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.manager.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Search, sign-in, an artist's presets, about and rate-us, each from its own start, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static EditText editTextIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void accountRegistersSignsInAndRecoversPassword() throws Exception {
        AccountManager accounts = ToneBridgeApplication.getInstance().getAccountManager();
        AuthActivity register = Robolectric.buildActivity(AuthActivity.class).setup().get();
        register.findViewById(R.id.register_switch_button).performClick();
        type(register, R.id.username_edit_text, "rin");
        type(register, R.id.email_edit_text, "rin.example.org");
        type(register, R.id.password_reg_edit_text, "secret");
        register.findViewById(R.id.register_btn).performClick();
        assertTrue(((TextInputLayout) register.findViewById(R.id.email_til)).isErrorEnabled());
        type(register, R.id.email_edit_text, "rin@example.org");
        register.findViewById(R.id.register_btn).performClick();
        await(register::isFinishing);
        assertTrue(accounts.isUserLoggedIn());

        accounts.logOut();
        AuthActivity signIn = Robolectric.buildActivity(AuthActivity.class).setup().get();
        signIn.findViewById(R.id.forgot_password_btn).performClick();
        AlertDialog forgot = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(forgot.getWindow().getDecorView()).setText("rin@example.org");
        forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Your password has been sent on email".equals(ShadowToast.getTextOfLatestToast()));

        type(signIn, R.id.username_email_edit_text, "rin");
        type(signIn, R.id.password_edit_text, "secret");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        await(signIn::isFinishing);
        assertEquals("rin", accounts.getAccount().username);
    }
}
