/*
 * Shows an oath naming the user passed in the "signedName" extra. When the button is tapped with a
 * connection, it posts that name and a key string resource as a form to a create-user endpoint on
 * a background task. A user_id parsed from the JSON reply is saved with the name and the "IsLogin"
 * flag in the "MyPref" preferences before MapsActivity opens; without one the screen stays. The
 * task shares name, uniquekey and user_id with the activity through its fields.
 */
package com.talsarix.snagbag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talsarix.snagbag.utilities.ConnectionDetector;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SnagOathActivity extends AppCompatActivity {

    TextView txtOath, tvDoYou;
    Button btnOath;
    SharedPreferences.Editor edtr;
    SharedPreferences prefs;
    String name, uniquekey, user_id;
    private Uri.Builder builder;
    ProgressDialog dialog;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_snag_oath);

        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        cd = new ConnectionDetector(SnagOathActivity.this);

        Bundle extras = getIntent().getExtras();
        // With no extras, name stays null and the oath then reads "Do you, null, ..." through
        // string concatenation.
        if (extras != null) {
            name = extras.getString("signedName");
        }

        edtr = prefs.edit();
        dialog = new ProgressDialog(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/american_typewriter.ttf");

        txtOath = findViewById(R.id.txtOath);
        tvDoYou = findViewById(R.id.tvDoYou);
        btnOath = findViewById(R.id.btnOath);

        tvDoYou.setTypeface(tf);
        btnOath.setTypeface(tf);

        btnOath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline, connectInternet is called instead and no request is made until a later
                // tap.
                if (cd.isConnectingToInternet()) {
                    new mysyn().execute();
                } else {
                    cd.connectInternet();
                }

            }
        });

        // The name is concatenated into the HTML before parsing, so "snag bob" renders bold inside
        // the italic sentence.
        txtOath.setText(Html.fromHtml("<i>Do you, <b>" + name + "</b>, solemnly swear by holy snag to discover and review honesty and to benefit all of snag-kind?</i>"));
    }

    class mysyn extends AsyncTask<Void, Void, Void> {

        private String response;

        protected void onPreExecute() {
            super.onPreExecute();
            // Only the key is read here; name was already set from the intent in onCreate.
            uniquekey = getResources().getString(R.string.uniquekey);
            dialog.setMessage("Loading...");
            dialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The endpoint and form match LoginActivity's task, built from the baseurl string
            // resource.
            String url = getResources().getString(R.string.baseurl) + "/snag-create-user/";
            try {
                //Create connection
                URL urlPost = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlPost.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("POST");
                // A connection writes a request body only when set for output.
                conn.setDoOutput(true);
                //Compose form-encoded request body
                builder = new Uri.Builder();
                builder.appendQueryParameter("username", name);
                builder.appendQueryParameter("unique_key", uniquekey);
                // For the name "snag bob" the body is username=snag%20bob&unique_key= followed by
                // the encoded key.
                String query = builder.build().getEncodedQuery();
                //Write form data to output stream
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                //Connect
                conn.connect();
                // On any failure the catch leaves user_id null.
                response = getStringFromInputStream(conn.getInputStream());
                Log.d("response", response);
                // Lines are joined without terminators, which JSON parsing tolerates.
                JSONObject Jsonobject = new JSONObject(response);

                // A reply without user_id throws JSONException here, which also ends in the null
                // path below.
                user_id = Jsonobject.getString("user_id");
                Log.e("idddddddddd", user_id);

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            // Runs on the UI thread even if the request failed. Then user_id is null, and the user
            // is told and stays here to try again.
            super.onPostExecute(s);
            try {

                dialog.dismiss();
                if (user_id == null) {
                    Toast.makeText(SnagOathActivity.this, "Network Connection Error", Toast.LENGTH_LONG).show();
                    return;
                }
                // All three keys go in one commit, so MapsActivity starts with the id, name and
                // login flag already written.
                edtr.putString("user_id", user_id);
                edtr.putString("user_name", name);
                edtr.putString("IsLogin", "login");
                edtr.commit();
                startActivity(new Intent(SnagOathActivity.this, MapsActivity.class));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The same line-joining reader as LoginActivity's: terminators are dropped, the platform
     * default charset is used, partial text is returned on an IOException, and the reader and
     * stream are closed in finally.
     */
    private String getStringFromInputStream(InputStream inputStream) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();

    }

}
