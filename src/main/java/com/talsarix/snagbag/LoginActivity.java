/*
 * Collects a user name, requires it to be non-empty and to contain "snag" in any letter case, then
 * stores "login" under "IsLogin" in the "MyPref" preferences and hands the name to
 * SnagOathActivity. Its welcome text is split across two asset typefaces. The inner AsyncTask
 * posts the name and a key string resource as a form to a create-user endpoint, reads a user_id
 * from the JSON reply and stores it with the name before opening SnagOathActivity; the click
 * handler itself navigates without any request. A helper joins the HTTP reply into one string.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talsarix.snagbag.utilities.CustomTypefaceSpan;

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

public class LoginActivity extends AppCompatActivity {

    Button btnLogin;
    EditText edUserName;
    TextView tvWC;
    ProgressDialog dialog;
    SharedPreferences.Editor edtr;
    SharedPreferences prefs;
    /**
     * onPreExecute writes these on the UI thread, doInBackground fills user_id, and onPostExecute
     * reads them; user_id stays null until a reply parses.
     */
    String name, uniquekey, user_id;
    private Uri.Builder builder;
    String userName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        edtr = prefs.edit();
        edUserName = findViewById(R.id.etUserName);
        btnLogin = findViewById(R.id.btnLogin);
        tvWC = findViewById(R.id.tvWC);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/american_typewriter.ttf");
        Typeface tfReg = Typeface.createFromAsset(getAssets(), "fonts/american_type_writter_regular.ttf");

        btnLogin.setTypeface(tf);
        tvWC.setTypeface(tfReg);

        // The last ten characters of the welcome text use the bold typeface
        String wc = getResources().getString(R.string.login_wc);
        SpannableStringBuilder SS = new SpannableStringBuilder(wc);
        // With a 30-character string, characters 0-19 get tfReg and 20-29 get tf; the string needs
        // at least ten characters, since a negative start index makes setSpan throw.
        SS.setSpan(new CustomTypefaceSpan("", tfReg), 0, wc.length() - 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        SS.setSpan(new CustomTypefaceSpan("", tf), wc.length() - 10, wc.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvWC.setText(SS);

        dialog = new ProgressDialog(this);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (edUserName.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "User name can't be empty", Toast.LENGTH_SHORT).show();
                } else if (!edUserName.getText().toString().toLowerCase().contains("snag")) {

                    Toast.makeText(LoginActivity.this, " Username must containSnag word", Toast.LENGTH_SHORT).show();

                } else {
                    userName = edUserName.getText().toString();
                    // The flag is stored before the oath screen, so a later launch routes straight
                    // to MapsActivity even if the oath request never succeeds.
                    edtr.putString("IsLogin", "login");
                    edtr.commit();
                    Intent intent = new Intent(LoginActivity.this, SnagOathActivity.class);
                    // SnagOathActivity reads this extra to show the name in the oath and to send
                    // it as the username.
                    intent.putExtra("signedName", userName);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    class mysyn extends AsyncTask<Void, Void, Void> {

        private String response;

        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the view and resource here on the UI thread, into outer fields that
            // doInBackground then uses.
            name = edUserName.getText().toString();
            uniquekey = getResources().getString(R.string.uniquekey);
            dialog.setMessage("Loading...");
            dialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The relative path is appended to the baseurl string resource, not to
            // Constants.BASE_URL.
            String url = getResources().getString(R.string.baseurl) + "/snag-create-user/";
            try {
                //Create connection
                URL urlPost = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlPost.openConnection();
                conn.setAllowUserInteraction(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod("POST");
                //Compose form-encoded request body
                builder = new Uri.Builder();
                builder.appendQueryParameter("username", name);
                builder.appendQueryParameter("unique_key", uniquekey);
                // Uri.Builder percent-encodes both values, so a name "snag bob" travels as
                // username=snag%20bob followed by the encoded unique_key.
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
                // An error status of 400 or above makes getInputStream throw, and the catch below
                // swallows it, leaving user_id as it was.
                response = getStringFromInputStream(conn.getInputStream());
                Log.d("response", response);
                JSONObject Jsonobject = new JSONObject(response);

                // getString throws JSONException when the key is absent; a numeric user_id comes
                // back in its string form.
                user_id = Jsonobject.getString("user_id");

            } catch (Exception e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            try {

                dialog.dismiss();
                edtr.putString("user_id", user_id);
                edtr.putString("user_name", name);
                edtr.commit();
                startActivity(new Intent(LoginActivity.this, SnagOathActivity.class));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Concatenates lines with their terminators dropped and decodes with the platform default
     * charset; an IOException mid-read returns the text read so far, and the finally closes the
     * reader and with it the stream.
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
