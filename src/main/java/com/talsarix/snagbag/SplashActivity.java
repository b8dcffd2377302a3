/*
 * Shows a splash screen that opens LetsSnagActivity after two seconds. A tap on its button routes
 * sooner by the "IsLogin" flag in the "MyPref" preferences: a non-empty flag opens MapsActivity,
 * otherwise LoginActivity. Both paths finish the splash, and the pending delayed step is cancelled
 * on a tap and in onDestroy, so only one screen opens.
 */
package com.talsarix.snagbag;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SplashActivity extends AppCompatActivity {

    TextView txtSnag;
    Button btnLetsSnag;
    /**
     * Created on the main thread, so its callbacks run there; the click listener uses it only
     * after onCreate has assigned it.
     */
    Handler mHandler;
    SharedPreferences prefs;
    SharedPreferences.Editor edtr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        txtSnag = findViewById(R.id.txtSnag);
        btnLetsSnag = findViewById(R.id.btnLetsSnag);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/american_typewriter.ttf");
        txtSnag.setTypeface(tf);
        btnLetsSnag.setTypeface(tf);
        edtr = prefs.edit();
        btnLetsSnag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap routes now, so the delayed step must not open LetsSnagActivity as well.
                mHandler.removeCallbacksAndMessages(null);
                if (!(prefs.getString("IsLogin", "").isEmpty())) {
                    startActivity(new Intent(SplashActivity.this, MapsActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }

            }
        });


        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Both branches open LetsSnagActivity, which routes by the same flag when its own
                // button is tapped.
                if (!(prefs.getString("IsLogin", "").isEmpty())) {
                    startActivity(new Intent(SplashActivity.this, LetsSnagActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, LetsSnagActivity.class));
                    finish();
                }
            }
        }, 2000);


    }

    @Override
    protected void onDestroy() {
        // A splash left with Back before the delay must not open LetsSnagActivity afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
