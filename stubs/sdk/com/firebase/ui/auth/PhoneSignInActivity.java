// Stand-in for FirebaseUI Auth's phone sign-in screen: the user types the phone number, which is handed back as the result (no SMS check).
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Returns the typed number with spaces stripped, refusing only empty input and checking no format;
 * a nonzero theme extra is set before super.onCreate.
 */
public class PhoneSignInActivity extends Activity {

    static final String EXTRA_THEME = "theme";
    static final String EXTRA_PHONE = "phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);

        final EditText phoneView = new EditText(this);
        phoneView.setId(android.R.id.edit);
        phoneView.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneView.setHint("Número de teléfono (+34600000000)");

        Button okView = new Button(this);
        okView.setId(android.R.id.button1);
        okView.setText("Continuar");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneView.getText().toString().replace(" ", "");
                if (number.isEmpty()) return;
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHONE, number));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(phoneView);
        layout.addView(okView);
        setContentView(layout);
    }
}
