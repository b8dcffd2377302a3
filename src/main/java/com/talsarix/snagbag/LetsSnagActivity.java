/*
 * Shows a welcome screen in two asset typefaces whose one button routes by a stored login flag: a
 * non-empty "IsLogin" value in the "MyPref" preferences opens MapsActivity, and anything else
 * opens LoginActivity. The screen finishes after either start, so Back from the next screen does
 * not return here.
 */
package com.talsarix.snagbag;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LetsSnagActivity extends AppCompatActivity {

    Button btnLetsSnag;

    TextView tvSnagASnag, textView;
    SharedPreferences prefs;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lets_snag);

        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        btnLetsSnag = findViewById(R.id.btnLetsSnag);
        tvSnagASnag = findViewById(R.id.tvSnagASnag);
        textView = findViewById(R.id.textView);

        // tf styles the heading and button, and tfReg the body text; both load from assets on
        // every creation.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/american_typewriter.ttf");
        Typeface tfReg = Typeface.createFromAsset(getAssets(), "fonts/american_type_writter_regular.ttf");

        tvSnagASnag.setTypeface(tf);
        textView.setTypeface(tfReg);
        btnLetsSnag.setTypeface(tf);

        btnLetsSnag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty default covers a missing key; LoginActivity and SnagOathActivity both
                // store "login" there.
                if (!(prefs.getString("IsLogin", "").isEmpty())) {
                    startActivity(new Intent(LetsSnagActivity.this, MapsActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(LetsSnagActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
    }
}
