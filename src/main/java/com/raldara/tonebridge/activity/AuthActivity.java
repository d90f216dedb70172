package com.raldara.tonebridge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.view.LoginView;

/**
 * Sign in, register and forgot password, all in LoginView. Closes once the user is signed in.
 */
public class AuthActivity extends AppCompatActivity {

    private LoginView loginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        initToolbar();

        loginView = findViewById(R.id.login_view);
        loginView.setAccountManager(this, ToneBridgeApplication.getInstance().getAccountManager());
        loginView.setListener(this::finish);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.auth_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google account picker (111, 112) and Facebook's callback manager answer here.
        loginView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
