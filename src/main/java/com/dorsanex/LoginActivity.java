/*
 * Login screen shell. It applies the saved locale, inflates the layout and colours it from the
 * data store's skin, and hides the error text. The cancel and forgot-password buttons either close
 * the screen or open password recovery.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Skin;
import com.dorsanex.util.AppUtil;

public class LoginActivity extends GenericAppCompatActivity {

    public void cancelLogin(View view) {
        finish();
    }

    @Override
    protected CalendarModel getModel() {
        return ((MainApplication) getApplicationContext()).getDataStore();
    }

    public void forgotPassword(View view) {
        startActivity(new Intent(Screen.PASSWORD_RECOVERY.actionName(this)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated under the chosen locale.
        AppUtil.setLocaleAndNotifyWidget(this);

        setContentView(R.layout.login);

        Skin skin = getModel().getSkin();
        findViewById(R.id.background).setBackgroundColor(skin.getActivityBackgroundColor(this));
        findViewById(R.id.header_logo).setBackgroundResource(skin.getHeaderLogo(this));
        findViewById(R.id.error_textview).setVisibility(View.GONE);
    }

}
