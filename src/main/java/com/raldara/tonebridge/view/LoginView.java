/*
 * A sign-in screen that inflates its layout and wires validated forms for UG sign-in, UG
 * registration and password reset. Once setAccountManager supplies an AccountManager and Activity,
 * it also wires Google and Facebook sign-in. Each account action goes through the AccountManager
 * with a callback. The shared non-cancelable progress dialog is shown before each call and closed
 * in that call's callbacks, and success is reported to the optional LoginViewListener. The host
 * must call setAccountManager before any sign-in button is pressed, and must forward its
 * onActivityResult here so Facebook and Google results reach their handlers.
 */
package com.raldara.tonebridge.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.manager.AccountManager;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridge.utils.Constants;
import com.raldara.tonebridge.utils.DebugUtils;
import com.raldara.tonebridge.utils.FakeFbContext;
import com.raldara.tonebridge.view.validators.EmailValidator;
import com.raldara.tonebridge.view.validators.PasswordValidator;
import com.raldara.tonebridge.view.validators.UsernameEmailValidator;
import com.raldara.tonebridge.view.validators.UsernameValidator;

/**
 * Login view with facebook, google and UG sign in options
 */

public class LoginView extends FrameLayout {

    /**
     * Set only by setAccountManager; the sign-in, register and forgot-password handlers
     * dereference it on click.
     */
    private AccountManager manager;
    private Context mContext;
    /**
     * Stored by setAccountManager so onActivityResult can pass it to authWithGoogle.
     */
    private Activity activity;
    /**
     * One dialog shared by every flow; it is non-cancelable, so it stays up until a callback
     * closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until setAccountManager runs, which is why onActivityResult checks it before
     * forwarding.
     */
    private CallbackManager fbCallbackManager;
    /**
     * Optional; every success callback checks it for null before calling onSignInSuccess.
     */
    private LoginViewListener listener;

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = getContext();

        // Initializes the Facebook SDK with a FakeFbContext wrapper before inflating, since the
        // inflated layout holds the Facebook LoginButton.
        FacebookSdk.sdkInitialize(new FakeFbContext(getContext()));

        LayoutInflater.from(context).inflate(R.layout.view_login, this, true);

        // Created before any handler is wired, so it exists whenever a click shows it.
        initProgressDialog();

        initLoginLogic();
        initRegisterLogic();
        initForgotLogic();
        setClickListeners();
    }


    /**
     * Each switch button shows its own container and sets the other to GONE, so exactly one form
     * is visible after a click.
     */
    private void setClickListeners() {
        final View registerContainer = findViewById(R.id.register_container);
        final View signInContainer = findViewById(R.id.sign_in_container);

        View signInButton = findViewById(R.id.sign_in_switch_button);
        signInButton.setOnClickListener(v -> {
            signInContainer.setVisibility(View.VISIBLE);
            registerContainer.setVisibility(View.GONE);
        });

        View registerButton = findViewById(R.id.register_switch_button);
        registerButton.setOnClickListener(v -> {
            registerContainer.setVisibility(View.VISIBLE);
            signInContainer.setVisibility(View.GONE);
        });
    }

    /**
     * Builds a dialog with a plain EditText. On OK, EmailValidator checks the address, and only a
     * valid one is sent to forgotPassword; otherwise a toast reports it as invalid.
     */
    private void initForgotLogic() {
        View forgotPassButton = findViewById(R.id.forgot_password_btn);
        forgotPassButton.setOnClickListener(view -> {
            AlertDialog.Builder forgotPasswordDialog = new AlertDialog.Builder(getContext());
            forgotPasswordDialog.setTitle("Forgot password");
            forgotPasswordDialog.setMessage("Enter your E-mail");

            final EditText forgotPasswordTextInput = new EditText(getContext());

            forgotPasswordTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
            forgotPasswordDialog.setView(forgotPasswordTextInput);
            final EmailValidator emailValidator = new EmailValidator(forgotPasswordTextInput);
            forgotPasswordDialog
                    .setPositiveButton("OK", (dialog, which) -> {
                        if (emailValidator.validate()) {
                            progressDialog.show();
                            manager.forgotPassword(forgotPasswordTextInput.getText().toString(), new AccountManager.ForgotListener() {
                                @Override
                                public void onSuccess() {
                                    progressDialog.hide();
                                    // The e-mail dialog is dismissed here only after the reset
                                    // succeeds; on error just the message is toasted.
                                    dialog.dismiss();
                                    Toast.makeText(getContext(), "Your password has been sent on email", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onError(String message) {
                                    progressDialog.hide();
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            Toast.makeText(getContext(), "Not valid email", Toast.LENGTH_LONG).show();
                        }
                    });
            forgotPasswordDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            forgotPasswordDialog.show();
        });
    }

    private void initLoginLogic() {
        final EditText usernameEmailEdit = findViewById(R.id.username_email_edit_text);
        final EditText passwordEdit = findViewById(R.id.password_edit_text);
        final TextInputLayout usernameEmailTil = findViewById(R.id.username_email_til);
        final TextInputLayout passwordTil = findViewById(R.id.password_til);

        final UsernameEmailValidator usernameEmailValidator = new UsernameEmailValidator(usernameEmailEdit, usernameEmailTil);
        final PasswordValidator passwordValidator = new PasswordValidator(passwordEdit, passwordTil);

        View privacyPolicyTv = findViewById(R.id.login_privacy_policy);
        privacyPolicyTv.setOnClickListener(view -> AppUtils.openUrl(getContext(), "https://www.vendor.example/about/privacy.htm"));

        View signInBtn = findViewById(R.id.sign_in_btn);
        signInBtn.setOnClickListener(view -> {
            // The && stops at the first invalid field, so the password validator runs only once
            // the username/e-mail field passes.
            final boolean isLoginFormValid = usernameEmailValidator.validate() && passwordValidator.validate();
            if (isLoginFormValid) {
                progressDialog.show();
                // Both fields are sent as raw text. The callback closes the progress dialog and
                // then either notifies the listener or toasts the failure message.
                manager.loginWithUg(usernameEmailEdit.getText().toString(), passwordEdit.getText().toString(), new AccountManager.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        progressDialog.dismiss();
                        if (listener != null) listener.onSignInSuccess();
                    }

                    @Override
                    public void onLoginFailed(String message) {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private void initRegisterLogic() {
        final EditText usernameEdit = findViewById(R.id.username_edit_text);
        final EditText emailEdit = findViewById(R.id.email_edit_text);
        final EditText passwordEdit = findViewById(R.id.password_reg_edit_text);
        final TextInputLayout usernameTil = findViewById(R.id.username_til);
        final TextInputLayout emailTil = findViewById(R.id.email_til);
        final TextInputLayout passwordTil = findViewById(R.id.password_reg_til);

        final UsernameValidator usernameValidator = new UsernameValidator(usernameEdit, usernameTil);
        final EmailValidator emailValidator = new EmailValidator(emailEdit, emailTil);
        final PasswordValidator passwordValidator = new PasswordValidator(passwordEdit, passwordTil);

        View registerBtn = findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(view -> {
            // Fields are checked in the order email, username, password; && short-circuits, so
            // later fields are validated only when earlier ones pass.
            final boolean isRegFormValid = emailValidator.validate() && usernameValidator.validate() && passwordValidator.validate();
            if (isRegFormValid) {
                progressDialog.show();
                // Argument order is username, email, password, which differs from the validation
                // order above.
                manager.registerWithUg(usernameEdit.getText().toString(), emailEdit.getText().toString(), passwordEdit.getText().toString(), new AccountManager.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        progressDialog.dismiss();
                        if (listener != null) listener.onSignInSuccess();
                    }

                    @Override
                    public void onLoginFailed(String message) {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * The message comes from the loading string resource.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Back presses cannot close the dialog while a request is pending.
        progressDialog.setCancelable(false);
    }

    /**
     * Stores the manager and activity used by the other handlers, points the Google button at
     * pickGoogleAccount, and registers the Facebook LoginButton through initFb.
     */
    public void setAccountManager(Activity activity, AccountManager accountManager) {
        this.manager = accountManager;
        this.activity = activity;
        LoginButton fbButton = findViewById(R.id.sign_ib_fb_btn);
        View googleButton = findViewById(R.id.sign_in_with_google_button);
        googleButton.setOnClickListener(v -> accountManager.pickGoogleAccount(activity));

        // Clicks land on an overlay view, which shows the progress dialog and then forwards the
        // click to the real LoginButton so the Facebook flow starts.
        View fbOverlay = findViewById(R.id.fake_fb_button);
        fbOverlay.setOnClickListener(view -> {
            progressDialog.show();
            fbButton.performClick();
        });

        // Listener for Facebook results only; failures are toasted with a Facebook prefix.
        final AccountManager.LoginListener loginListener = new AccountManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                progressDialog.dismiss();
                if (listener != null) listener.onSignInSuccess();
            }

            @Override
            public void onLoginFailed(String message) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Facebook sign in failed " + message, Toast.LENGTH_LONG).show();
            }
        };
        // The CallbackManager returned by initFb is kept so onActivityResult can hand Facebook
        // results back to the SDK.
        fbCallbackManager = accountManager.initFb(fbButton, loginListener);
    }

    /**
     * Must be called from the host Activity's onActivityResult. Extras are logged first, then
     * Facebook gets the result; if its CallbackManager reports it handled, nothing else runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugUtils.printIntentExtras(data);

        if (fbCallbackManager != null && fbCallbackManager.onActivityResult(requestCode, resultCode, data))
            return;

        // 111 and 112 are the google account pick / recover request codes
        if (resultCode == Activity.RESULT_OK && (requestCode == Constants.PICK_GOOGLE_ACCOUNT_REQUEST_CODE || requestCode == Constants.RECOVER_FROM_PLAY_SERVICES_ERROR_REQUEST_CODE)) {
            progressDialog.show();
            manager.authWithGoogle(data, activity, new AccountManager.LoginListener() {
                @Override
                public void onLoginSuccess() {
                    progressDialog.dismiss();
                    if (listener != null) listener.onSignInSuccess();
                }

                @Override
                public void onLoginFailed(String message) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Google sign in failed " + message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; null turns off success notification.
     */
    public void setListener(LoginViewListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the success callbacks of UG sign-in, UG registration, Facebook and Google, but
     * not password reset.
     */
    public interface LoginViewListener {
        void onSignInSuccess();
    }
}
