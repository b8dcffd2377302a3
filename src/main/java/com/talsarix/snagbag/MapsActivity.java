/*
 * Shows sizzles from a server as map markers and lets the user add, rate and comment on them.
 * getAllSizzle clears the map, places one marker per entry tagged with its index, and keeps each
 * entry's JSON in alJsObj at that index. A marker tap reads the tag back to fill the comment
 * panel, and the comment and rating tasks write edited objects back into that slot. A
 * GoogleApiClient connected in onStart and dropped in onStop feeds location updates, which start
 * in onConnected or onResume and stop in onPause. Uploads run as AsyncTasks sharing one
 * ProgressDialog, and isDialogOpen and ISPress track the open panels and add mode.
 */
package com.talsarix.snagbag;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talsarix.snagbag.adapter.MessageAdapter;
import com.talsarix.snagbag.utilities.ConnectionDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * The activity is its own map-ready callback, rating bar listener, location listener and
 * GoogleApiClient callback, so each registration passes this. The View.OnClickListener method has
 * no cases; every button gets its own anonymous listener in onCreate or onMapReady.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener,
        RatingBar.OnRatingBarChangeListener, com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onMapReady. Every marker and camera call in this class goes through it.
     */
    private GoogleMap mMap;
    ImageView imgcamera, btnRefresh, imgaddBtn, ivCancelrate, imgCancel;
    ImageLoader imageLoader;
    Button btnSnag, btnRate, btnDoneRating, btnHoldSizzle;
    RoundedImageView imageView, ivImageRate;
    EditText etAddess, etDescription, etSname, etComment;
    int SCREEN_HEIGHT;
    LinearLayout llAddSizzle, llComments, llrate;
    RatingBar rbSausage, rbBread, rbOnion, rbSauce;

    /**
     * LocationRequest intervals are in milliseconds, so the fused provider is asked for a fix
     * about once a second, and at most once a second.
     */
    private final static long INTERVAL = 1000;
    private final static long FASTEST_INTERVAL = 1000;

    /**
     * Request code 1 serves both the joint permission request and the camera activity.
     * onActivityResult checks it before handling a photo.
     */
    int IMG = 1;
    Typeface tf;
    TextView tvOnionAvg, tvSauceAvg, tvSausageAvg, tvBreadAvg, tvAvgRatingComment, tvRatingTitle, tvSizzleNameRate;
    TextView tvOverAllScore;
    /**
     * obj is the JSON of the sizzle whose marker was tapped last, and objRating is its "rating"
     * object. The comment and rating tasks change obj in place and store it back into alJsObj at
     * mId.
     */
    JSONObject obj, objRating;
    /**
     * The "comments" array of obj. The MessageAdapter is built on this same array, so appending to
     * it and then calling notifyDataSetChanged shows the new comment.
     */
    JSONArray jArrComments = null;
    ListView lvComments;
    File f = null;
    /**
     * True while add mode is on. The add button then shows a close icon, and a long press on the
     * map opens the new-sizzle form.
     */
    boolean ISPress = false;
    TextView tvAddressComm;
    /**
     * Holds the JSONObject for each marker at the index used as that marker's tag. getAllSizzle
     * clears it together with the map, so the indices and tags stay aligned.
     */
    ArrayList alJsObj = new ArrayList();
    MessageAdapter adapter = null;
    /**
     * The "id" of the open sizzle, as a string. It is sent with each comment and rating post.
     */
    String sizzleId = null;
    ImageView btnCurrentLocation;
    Marker markerCurrent;
    ScrollView scrollView;
    /**
     * True while the add form, the comment panel or the rating panel is open. onBackPressed
     * ignores back while it is set.
     */
    boolean isDialogOpen = false;
    private Location mLastLocation;

    GoogleApiClient mGoogleApiClient;
    BitmapDescriptor iconMapPin;
    private Uri.Builder builder;
    LocationRequest mLocationRequest;
    Location mCurrentLocation;
    ProgressDialog dialog;
    SharedPreferences prefs;
    SharedPreferences.Editor edtr;
    String uniquekey, userName, userid;
    /**
     * The tag of the last tapped marker, which is the index of its sizzle in alJsObj.
     */
    int mId;
    boolean IsRefresh = false;

    ConnectionDetector cd;
    List<String> respons, ratingresponse;
    /**
     * Sausage, Onion, Bread and Sauce hold the bar values as strings such as "3.0". Only
     * onRatingChanged sets them, and createRatingAsyc sends them. img and name belong to the open
     * sizzle, and img holds the text "null" when there is no photo.
     */
    String Sausage, Onion, Bread, Sauce, img, name;
    public Uri mCapturedImageURI;
    /**
     * The stored ratings of the open sizzle, parsed by the marker click handler. Each one is 0
     * when the server gives "n/a", and createRatingAsyc reads 0 as "no earlier rating".
     */
    float breadRating = 0.0f, sausageRating = 0.0f, onionRating = 0.0f,
            sauceRating = 0.0f, avgRating;
    File destination;
    String capturedImageFilePath;
    /**
     * Filled by checkPermission and askForPermission in onCreate, then asked for in one request:
     * while one request is pending, Android drops any other.
     */
    ArrayList<String> permissionsToAsk = new ArrayList<>();

    @Override
    protected void onStart() {
        super.onStart();
        // Connection is asynchronous. Location updates start from onConnected once it succeeds.
        mGoogleApiClient.connect();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop in the background; onResume, or onConnected after onStart, starts them
        // again.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    protected void onStop() {
        // onStart connects again.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {

        // On the first start, connect() has not finished yet, so isConnected is false and
        // onConnected starts the updates instead.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It runs before the askForPermission calls, so fine location, when it is missing, goes
        // into permissionsToAsk first.
        checkPermission();
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).build();
        setContentView(R.layout.activity_maps);
        cd = new ConnectionDetector(this);

        tf = Typeface.createFromAsset(getAssets(), "fonts/american_typewriter.ttf");
        // The intrinsic height of this drawable is only logged.
        Drawable d = getResources().getDrawable(R.drawable.emptybread);
        int height = d.getIntrinsicHeight();
        Log.d("heiiii", "" + height);

        Log.e("heiiii", "" + height);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        SCREEN_HEIGHT = size.y;
        // user_id and user_name read as empty strings when the keys are absent. Those values are
        // sent as user_id and shown as the comment author.
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        edtr = prefs.edit();

        userid = prefs.getString("user_id", "");
        userName = prefs.getString("user_name", "");


        createLocationRequest();

        // Sent as the unique_key form field with every multipart upload.
        uniquekey = getResources().getString(R.string.uniquekey);

        // Location, camera and storage go in one request, with request code IMG (1).
        askForPermission(Manifest.permission.CAMERA, IMG);
        askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, IMG);
        askForPermission(Manifest.permission.READ_EXTERNAL_STORAGE, IMG);
        // The request is made only when something is missing, so an empty array is never
        // requested.
        if (!permissionsToAsk.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToAsk.toArray(new String[0]), IMG);
        }

        // Passed to setImageUrl so the RoundedImageView photos load through Volley.
        imageLoader = VolleySingleton.getInstance(this).getImageLoader();


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later. The map listeners and the first download wait for it.
        mapFragment.getMapAsync(this);

        // One dialog shared by getAllSizzle and the three AsyncTasks. sumitComment and postRating
        // make their own.
        dialog = new ProgressDialog(this);
        imgaddBtn = findViewById(R.id.btnaddBtn);
        ivCancelrate = findViewById(R.id.ivCancelRating);
        btnHoldSizzle = findViewById(R.id.btnHoldSizzle);
        btnDoneRating = findViewById(R.id.btnDoneRating);

        rbBread = findViewById(R.id.rbBread);
        rbOnion = findViewById(R.id.rbOnion);
        rbSausage = findViewById(R.id.rbSausage);
        rbSauce = findViewById(R.id.rbSauce);
        tvOverAllScore = findViewById(R.id.tvOverAllScore);
        tvSausageAvg = findViewById(R.id.tvSausageAvg);
        tvSauceAvg = findViewById(R.id.tvSauceAvg);
        tvBreadAvg = findViewById(R.id.tvBreadAvg);
        tvOnionAvg = findViewById(R.id.tvOnionAvg);
        tvAvgRatingComment = findViewById(R.id.tvAvgRatingComment);
        tvSizzleNameRate = findViewById(R.id.tvSizzleNameRate);

        btnRate = findViewById(R.id.btnRate);
        llComments = findViewById(R.id.llComments);
        llrate = findViewById(R.id.llRate);
        llAddSizzle = findViewById(R.id.llAddSizzle);
        scrollView = findViewById(R.id.scrollView);
        tvRatingTitle = findViewById(R.id.tvRatingTitle);
        btnRefresh = findViewById(R.id.btnRefresh);
        imageView = findViewById(R.id.imageView);
        ivImageRate = findViewById(R.id.ivImageRate);
        btnCurrentLocation = findViewById(R.id.btnCurrentLocation);


        // All four bars report to onRatingChanged, which keeps the overall score text current.
        rbBread.setOnRatingBarChangeListener(this);
        rbOnion.setOnRatingBarChangeListener(this);
        rbSausage.setOnRatingBarChangeListener(this);
        rbSauce.setOnRatingBarChangeListener(this);

        btnRate.setTypeface(tf);
        btnDoneRating.setTypeface(tf);
        tvRatingTitle.setTypeface(tf);
        // Rate swaps the comment panel for the rating panel of the sizzle last tapped. name and
        // img come from that marker click, and every bar starts at 1.
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llComments.setVisibility(View.GONE);
                llrate.setVisibility(View.VISIBLE);

                tvSizzleNameRate.setText(name);

                rbOnion.setRating(1);
                rbSauce.setRating(1);
                rbSausage.setRating(1);
                rbBread.setRating(1);
                if (!img.equals("null")) {
                    ivImageRate.setImageUrl(img, imageLoader);
                } else {
                    // A null URL clears the photo of the sizzle rated before.
                    ivImageRate.setImageUrl(null, imageLoader);
                    ivImageRate.setBackgroundResource(R.drawable.img1);
                }

            }
        });
        // Hides the rating panel and zeroes the bars. The comment panel was hidden when Rate
        // opened, so the map is left showing.
        ivCancelrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llrate.setVisibility(View.GONE);
                rbBread.setRating(0);
                rbSausage.setRating(0);
                rbSauce.setRating(0);
                rbOnion.setRating(0);
                isDialogOpen = false;
            }
        });
        // Toggles add mode. ISPress decides whether a long press on the map opens the form, and
        // btnHoldSizzle appears only while it is on.
        imgaddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (!ISPress) {
                    btnHoldSizzle.setVisibility(View.VISIBLE);
                    imgaddBtn.setImageResource(R.drawable.ic_close_button);
                    ISPress = true;
                } else {
                    ISPress = false;
                    btnHoldSizzle.setVisibility(View.GONE);
                    imgaddBtn.setImageResource(R.mipmap.ic_add_button);
                }
            }
        });
        // The rating panel closes only in createRatingAsyc.onPostExecute, after the post returns a
        // response.
        btnDoneRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                new createRatingAsyc().execute();
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (cd.isConnectingToInternet()) {
                    // Reloads every marker. This also rebuilds alJsObj, so old tags no longer
                    // apply.
                    getAllSizzle();
                } else {
                    cd.connectInternet();
                }
            }
        });


        btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adds a marker at the last known location and moves the camera there.
                displayLocation();
            }
        });


    }

    /**
     * High accuracy at the one-second intervals above. startLocationUpdates uses this request.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void updateUI() {

    }

    /**
     * While a panel is open, back does nothing. In add mode with no panel open, back leaves add
     * mode and hides the form and hint. Otherwise the activity handles back as usual.
     */
    @Override
    public void onBackPressed() {

        if (!isDialogOpen) {
            if (ISPress) {
                llAddSizzle.setVisibility(View.GONE);
                ISPress = false;
                btnHoldSizzle.setVisibility(View.GONE);
                dialog.dismiss();

            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);


        // Built here, once the map exists, because BitmapDescriptorFactory needs the maps library
        // initialized. getAllSizzle gives this icon to every sizzle marker.
        iconMapPin = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_pin);
        if (cd.isConnectingToInternet()) {
            getAllSizzle();
        } else {
            cd.connectInternet();
        }

        // A long press acts only in add mode. It hides the hold hint, resets the add icon, looks
        // up the address and wires the form. The listeners are set again on each press and capture
        // this latLng, so Snag posts the point pressed last.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {

                if (ISPress) {
                    isDialogOpen = true;
                    llAddSizzle.setVisibility(View.VISIBLE);
                    btnHoldSizzle.setVisibility(View.GONE);
                    imgaddBtn.setImageResource(R.mipmap.ic_add_button);

                    imgcamera = findViewById(R.id.imgCamera);
                    btnSnag = findViewById(R.id.btnSnag);
                    imgCancel = findViewById(R.id.imgCancel);
                    btnSnag.setTypeface(tf);
                    etAddess = findViewById(R.id.etAddress);
                    etDescription = findViewById(R.id.etDesciption);
                    etSname = findViewById(R.id.etSName);
                    etAddess.setText("");

                    //set address by latlng to edintext


                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(MapsActivity.this, Locale.getDefault());

                    try {
                        // At most one address is asked for. When the list is empty or an
                        // IOException is thrown, the address field stays empty for the user to
                        // type.
                        addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1); // Here 1 represent max location result to returned

                        if (addresses.size() > 0) {
                            String address = addresses.get(0).getAddressLine(0);

                            Log.e("adressss", address);
                            // Either branch leaves the field showing the first address line, or
                            // empty when that line is empty.
                            if (addresses.get(0).getAddressLine(0).isEmpty() && !addresses.get(0).getAddressLine(0).equals("null")) {
                                etAddess.setText("");
                            } else {
                                etAddess.setText(addresses.get(0).getAddressLine(0));
                            }


                        }


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Makes a MediaStore entry and keeps its Uri in mCapturedImageURI, then starts
                    // the camera without an output Uri. The result therefore carries only a
                    // thumbnail bitmap in its extras, which onActivityResult reads.
                    imgcamera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "yahoo.jpg");
                            mCapturedImageURI = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                            Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            startActivityForResult(intentPicture, IMG);

                        }
                    });

                    // Hides the form and leaves add mode. The text typed so far stays in the
                    // fields.
                    imgCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            llAddSizzle.setVisibility(View.INVISIBLE);
                            isDialogOpen = false;
                            ISPress = false;
                        }
                    });
                    // Name, address and description are checked in that order, and only the first
                    // empty one is toasted, with the form left open. When all are filled, the form
                    // closes. When offline, nothing is sent and the typed text stays in the
                    // fields.
                    btnSnag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Coordinates go as decimal strings made by concatenation, for example
                            // -33.8688 becomes "-33.8688".
                            String latitude = "" + latLng.latitude;
                            String longitude = "" + latLng.longitude;
                            String address = etAddess.getText().toString();

                            String details = etDescription.getText().toString();
                            String name = etSname.getText().toString();
                            if (name.isEmpty()) {
                                Toast.makeText(MapsActivity.this, "Sizzle Name can't be empty", Toast.LENGTH_SHORT).show();
                            } else if (address.isEmpty()) {
                                Toast.makeText(MapsActivity.this, "Address can't be empty", Toast.LENGTH_SHORT).show();

                            } else if (details.isEmpty()) {
                                Toast.makeText(MapsActivity.this, "Description can't be empty", Toast.LENGTH_SHORT).show();

                            } else {
                                llAddSizzle.setVisibility(View.GONE);
                                isDialogOpen = false;
                                if (cd.isConnectingToInternet()) {
                                    new addSizzAsyc(latitude, longitude, name, address, details).execute();

                                } else {
                                    cd.connectInternet();
                                }


                            }
                        }
                    });
                }
            }
        });


        // Opens the comment panel for a sizzle marker, or shows a title for the location marker.
        // Returning false keeps the map's own handling, which centers the marker and opens its
        // info window.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                isDialogOpen = true;


                // The tag is an Integer set by getAllSizzle or displayLocation. It is unboxed into
                // mId, which the comment and rating tasks later use as the alJsObj index.
                mId = (Integer) marker.getTag();
                // 21212112 tags the current-location marker
                if (mId != 21212112) {
                    ImageView ivCancel = findViewById(R.id.ivCancel);
                    TextView tvSizzleName = findViewById(R.id.tvSizzleName);
                    tvAddressComm = findViewById(R.id.tvAddressComm);
                    etComment = findViewById(R.id.etComment);
                    Button btnComment = findViewById(R.id.btnComment);


                    llComments.setVisibility(View.VISIBLE);
                    // A placeholder background. A loaded photo URL draws over it.
                    imageView.setBackgroundResource(R.drawable.img);
                    try {


                        // Reset so that ratings of the sizzle opened before do not carry over when
                        // this one has "n/a".
                        onionRating = 0.0f;
                        sauceRating = 0.0f;
                        sausageRating = 0.0f;
                        breadRating = 0.0f;
                        avgRating = 0.0f;

                        // The tag indexes alJsObj. Both are rebuilt together by getAllSizzle, so a
                        // tag always matches the list filled in the same load.
                        obj = (JSONObject) alJsObj.get(mId);

                        name = obj.getString("name");
                        // Preset so that, if "img" is missing and getString throws, img still
                        // holds "null" for the checks here and in the Rate button.
                        img = "null";
                        img = obj.getString("img");

                        String aaddress = obj.getString("address");


                        tvAddressComm.setText(aaddress);
                        ivImageRate.setBackgroundResource(R.drawable.img1);
                        if (!img.equals("null")) {
                            imageView.setImageUrl(img, imageLoader);
                        } else {
                            // A null URL clears the photo of the sizzle opened before.
                            imageView.setImageUrl(null, imageLoader);
                            ivImageRate.setBackgroundResource(R.drawable.img1);
                        }


                        // This id is what the Rate and Comment posts send.
                        sizzleId = obj.getString("id");


                        tvSizzleName.setText(name);
                        objRating = obj.getJSONObject("rating");

                        // Each part is parsed only when it is not "n/a", for example "3.5" gives
                        // 3.5f. Parts left "n/a" stay 0.
                        if (!objRating.getString("onion").equals("n/a"))

                        {
                            onionRating = Float.parseFloat(objRating.getString("onion"));
                        }
                        if (!objRating.getString("sauce").equals("n/a"))

                        {
                            sauceRating = Float.parseFloat(objRating.getString("sauce"));
                        }
                        if (!objRating.getString("sausage").equals("n/a"))

                        {
                            sausageRating = Float.parseFloat(objRating.getString("sausage"));
                        }
                        if (!objRating.getString("bread").equals("n/a"))

                        {
                            breadRating = Float.parseFloat(objRating.getString("bread"));
                        }
                        if (!objRating.getString("aggregate_rating").equals("n/a")) {
                            avgRating = Float.parseFloat(objRating.getString("aggregate_rating"));
                        }


                        // If any one of the five values is "n/a", all five labels show "n/a", even
                        // those that have numbers.
                        if (objRating.getString("onion").equals("n/a") || objRating.getString("sauce").equals("n/a") ||
                                objRating.getString("sausage").equals("n/a") || objRating.getString("bread").equals("n/a") ||
                                objRating.getString("aggregate_rating").equals("n/a")) {
                            tvOnionAvg.setText("n/a");
                            tvSauceAvg.setText("n/a");
                            tvSausageAvg.setText("n/a");
                            tvBreadAvg.setText("n/a");
                            tvAvgRatingComment.setText("n/a");

                        } else {
                            float f = Float.parseFloat(objRating.getString("onion"));
                            // One decimal place plus "/5", so "4" becomes "4.0/5".
                            String text = String.format("%.1f", f) + "/5";
                            tvOnionAvg.setText(text);

                            f = Float.parseFloat(objRating.getString("sauce"));
                            text = String.format("%.1f", f) + "/5";
                            tvSauceAvg.setText(text);


                            f = Float.parseFloat(objRating.getString("sausage"));
                            text = String.format("%.1f", f) + "/5";
                            tvSausageAvg.setText(text);

                            f = Float.parseFloat(objRating.getString("bread"));
                            text = String.format("%.1f", f) + "/5";
                            tvBreadAvg.setText(text);

                            f = Float.parseFloat(objRating.getString("aggregate_rating"));
                            text = String.format("%.1f", f) + "/5";
                            tvAvgRatingComment.setText(text);

                        }
                        jArrComments = obj.getJSONArray("comments");
                        lvComments = findViewById(R.id.lvComments);
                        // The adapter wraps jArrComments itself, so a later append followed by
                        // notifyDataSetChanged shows up here.
                        adapter = new MessageAdapter(MapsActivity.this, jArrComments);
                        lvComments.setAdapter(adapter);
                        // Gives the list a fixed height that fits every row inside the ScrollView,
                        // then scrolls the panel back to the top.
                        getTotalHeightofListView(lvComments);
                        scrollView.smoothScrollTo(0, 0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ivCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only hides the panel. obj, mId and sizzleId keep the closed sizzle's
                            // values until the next marker tap.
                            llComments.setVisibility(View.INVISIBLE);
                            isDialogOpen = false;
                        }
                    });
                    btnComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Empty text is refused with a toast. The task takes sizzleId and mId
                            // as they are at the moment of the tap.
                            if (!etComment.getText().toString().isEmpty()) {

                                if (cd.isConnectingToInternet()) {
                                    new CreateCommentAsync(sizzleId, etComment.getText().toString(), mId).execute();
                                } else {
                                    cd.connectInternet();
                                }
                            } else {
                                Toast.makeText(MapsActivity.this, "Comment can't be empty", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                } else {

                    // The location marker from displayLocation gets a title and shows its info
                    // window.
                    marker.setTitle("Current Location");
                    marker.showInfoWindow();
                }
                return false;
            }
        });

    }

    /**
     * Uses the last known fix, which is null until the provider has one, and then nothing happens.
     * Each call adds another marker; only mMap.clear() in getAllSizzle removes earlier ones.
     */
    private void displayLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {
                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();

                LatLng latLng = new LatLng(latitude, longitude);
                mMap.addMarker(new MarkerOptions().position(latLng))
                        .setTag(21212112);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

            }

        }
    }


    /**
     * Measures every row with no size limit, adds the heights, and adds one divider between each
     * pair of rows. For example, 3 rows of 40 px with 2 px dividers give 120 + 2 × 2 = 124. An
     * empty adapter gives 0.
     */
    public static void getTotalHeightofListView(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // There is one divider fewer than rows. Math.max keeps the count at zero when there are no
        // rows.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1));

        listView.setLayoutParams(params);

        listView.requestLayout();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera is not told to write into the entry made on the tap, so it is removed again.
        if (requestCode == IMG && mCapturedImageURI != null) {
            getContentResolver().delete(mCapturedImageURI, null, null);
        }
        // The thumbnail comes from the "data" extra because the camera was given no output Uri.
        if (requestCode == IMG && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");

            Random r = new Random();
            // The photo is written to the cache directory under a random name from 0 to 999999.
            // The field f stays set until a sizzle is posted, and addSizzAsyc attaches it when it
            // is non-null.
            f = new File(getCacheDir(), "snag_" + r.nextInt(1000000) + ".jpg");
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

//Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG at quality 80, written into the file created above.
            photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Read back from the file and shown both on the camera icon in the form and in the
            // comment panel's image.
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            imgcamera.setImageBitmap(bitmap);
            imageView.setImageBitmap(bitmap);
            Log.e("filllllllll", f.getAbsolutePath());

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }


    /**
     * The plain mean of the four bars, for example (4 + 3 + 5 + 2) / 4 = 3.5.
     */
    float getRating() {

        return (rbBread.getRating() + rbSausage.getRating() + rbSauce.getRating() + rbOnion.getRating()) / 4;
    }


    /**
     * Stores the changed bar's value as text, for example 3.0f becomes "3.0", then shows the
     * overall mean. The getRating calls inside the cases return values that are not used; the
     * total is computed again below.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
        int id = ratingBar.getId();
        switch (id) {
            case R.id.rbOnion:
                Onion = "" + rbOnion.getRating();
                getRating();
                break;

            case R.id.rbBread:
                Bread = "" + rbBread.getRating();
                getRating();
                break;
            case R.id.rbSausage:
                Sausage = "" + rbSausage.getRating();
                getRating();
                break;
            case R.id.rbSauce:
                Sauce = "" + rbSauce.getRating();
                getRating();
                break;

        }
        // For example, a mean of 3.5 shows as "3.5/5".
        String text = String.format("%.1f", getRating()) + "/5";
        tvOverAllScore.setText(text);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updated on every fix while updates run. displayLocation asks for getLastLocation instead
        // of reading this field.
        mCurrentLocation = location;
        Log.e("locationnnn", mCurrentLocation.getLatitude() + "    " + mCurrentLocation.getLongitude());
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Starts updates and then seeds mCurrentLocation from the last known fix, both only when a
        // location permission is granted.
        startLocationUpdates();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    /**
     * If neither fine nor coarse location is granted, nothing is requested. onResume tries again
     * each time the activity resumes while connected.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
            Log.d("Starting location", "Location update started ..............: ");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Both branches add the permission to the joint request in the same way. The rationale check
     * does not change what happens.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                permissionsToAsk.add(permission);
            } else {

                permissionsToAsk.add(permission);
            }
        } else {
            if (requestCode == 123) {

            }
        }
    }

    /**
     * Float.compare returns 0 only for equal values. Unlike ==, it treats -0.0f and 0.0f as
     * different and NaN as equal to NaN, so isSameFloat(-0.0f, 0.0f) is false.
     */
    boolean isSameFloat(float f1, float f2) {
        boolean isSame;
        int retval = Float.compare(f1, f2);
        if (retval > 0) {
            isSame = false;
        } else if (retval < 0) {
            isSame = false;
        } else {
            isSame = true;
        }
        return isSame;
    }

    /**
     * Clears the list and the map before the request, so indices start at 0 again. The dialog
     * stays up until the response or the error arrives.
     */
    void getAllSizzle() {
        dialog.setMessage("Loading...");
        alJsObj.clear();

        dialog.show();
        mMap.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.BASE_URL + Constants.ALL_SIZZLE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray jArr = new JSONArray(response);
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jObj = jArr.getJSONObject(i);
                        // lat and lng come as strings and are parsed to doubles. Each marker's tag
                        // equals the index its object gets in alJsObj.
                        double lat = Double.parseDouble(jObj.getString("lat"));
                        double lng = Double.parseDouble(jObj.getString("lng"));
                        LatLng latLng = new LatLng(lat, lng);
                        mMap.addMarker(new MarkerOptions().position(latLng)
                                .icon(iconMapPin)).setTag(i);

                        alJsObj.add(jObj);

                    }

                } catch (JSONException e) {
                    // A JSONException stops the loop. Markers and objects added before it stay,
                    // and they still match by index.
                    e.printStackTrace();
                }

                Log.d("response", response);
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                Toast.makeText(MapsActivity.this, "Network Connection Error", Toast.LENGTH_LONG).show();


                Log.e("network error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // The key goes in a header here, while the multipart uploads send it as a form
                // field.
                params.put("unique_key", getResources().getString(R.string.uniquekey));

                return params;
            }
        };
        RequestQueue requestQueue = VolleySingleton.getInstance(MapsActivity.this).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * A Volley version of the comment post, with every parameter passed through getHeaders rather
     * than in a body.
     */
    void sumitComment(final String sizzleId, final String comment, final int mId) {

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.show();
        dialog.setCancelable(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.BASE_URL + Constants.CREATE_COOMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    Calendar c = Calendar.getInstance();
                    // The local copy is stamped with the device's current date as year/month/day.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                    String currentDate = df.format(c.getTime());
                    JSONObject ob = new JSONObject();
                    ob.put("username", prefs.getString("user_name", ""));
                    ob.put("comment", comment);
                    ob.put("date", currentDate);
                    jArrComments.put(ob);
                    obj.remove("comments");
                    obj.put("comments", jArrComments);
                    alJsObj.add(mId, obj);
                    adapter.notifyDataSetChanged();
                    getTotalHeightofListView(lvComments);
                    etComment.setText("");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("response", response);
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(MapsActivity.this, "Network Connection Error", Toast.LENGTH_LONG).show();


                Log.e("network error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("unique_key", getResources().getString(R.string.uniquekey));
                params.put("comment", comment);
                params.put("user_id", userid);
                params.put("sizzle_id", sizzleId);
                Log.d("params", userid + "comm: " + comment + "sid" + sizzleId);


                return params;
            }
        };

        RequestQueue requestQueue = VolleySingleton.getInstance(MapsActivity.this).getRequestQueue();
        // A 5000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 5000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(stringRequest);

    }


    /**
     * A Volley version of the rating post. The four bar values go as header strings such as "4.0",
     * alongside user_id and sizzle_id.
     */
    void postRating() {

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.show();
        dialog.setCancelable(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.BASE_URL + Constants.CREATE_RATING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject objRating = new JSONObject();
                try {
                    objRating.put("bread", "" + rbBread.getRating());
                    objRating.put("onion", "" + rbOnion.getRating());
                    objRating.put("sauce", "" + rbSauce.getRating());
                    objRating.put("sausage", "" + rbSausage.getRating());
                    objRating.put("", "" + (getRating() + avgRating) / 2);

                    obj.remove("rating");
                    obj.put("rating", jArrComments);
                    alJsObj.add(mId, obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("response", response);
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(MapsActivity.this, "Network Connection Error", Toast.LENGTH_LONG).show();


                Log.e("network error", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("unique_key", getResources().getString(R.string.uniquekey));
                params.put("onion", "" + rbOnion.getRating());
                params.put("sauce", "" + rbSauce.getRating());
                params.put("bread", "" + rbBread.getRating());
                params.put("sausage", "" + rbSausage.getRating());
                params.put("user_id", userid);
                params.put("sizzle_id", sizzleId);
                Log.d("params", userid + "Onion: " + rbOnion.getRating() + "sid" + sizzleId);


                return params;
            }
        };

        RequestQueue requestQueue = VolleySingleton.getInstance(MapsActivity.this).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Uploads a new sizzle as a multipart form on a background thread. The values are copied in
     * the constructor, so edits made to the form during the upload do not change what is sent.
     */
    class addSizzAsyc extends AsyncTask<Void, Void, Void> {

        private String response;
        String address, details, name, latitude, longitude;

        public addSizzAsyc(String latitude, String longitude, String name
                , String address, String details) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.name = name;
            this.address = address;
            this.details = details;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading...");
            dialog.show();
            Log.e("preee", "preeee");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // This URL comes from the string resource baseurl, while the comment and rating tasks
            // build theirs from Constants.BASE_URL.
            String requestURL = getResources().getString(R.string.baseurl) + "/snag-create-post/";

            try {
                String charset = "UTF-8";

                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addFormField("user_id", userid);
                multipart.addFormField("latitude", latitude);
                multipart.addFormField("unique_key", uniquekey);
                multipart.addFormField("longitude", longitude);
                multipart.addFormField("name", name);
                multipart.addFormField("address", address);
                multipart.addFormField("details", details);
                // The photo part is added only when a picture was taken since the last successful
                // post.
                if (f != null) {
                    multipart.addFilePart("photo", f);
                }

                // finish() returns a List<String>. Its toString() is non-null, so a null response
                // means an exception was thrown before this line.
                respons = multipart.finish();
                response = respons.toString();

                Log.d("dataresponse", respons.toString());

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        protected void onPostExecute(Void result) {
            // This runs on the UI thread after doInBackground, whether the upload succeeded or
            // threw. The exception was caught there and left response null.
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                if (response == null) {
                    // The form comes back as it was, so the user can try again.
                    Toast.makeText(MapsActivity.this, "Network Connection Error", Toast.LENGTH_LONG).show();
                    llAddSizzle.setVisibility(View.VISIBLE);
                    isDialogOpen = true;
                    return;
                }
                // The photo went with this sizzle; the next one needs a new picture.
                f = null;
                etAddess.setText("");
                etDescription.setText("");
                if (etComment != null) {
                    etComment.setText("");
                }

                // The reload shows the new sizzle as a marker and rebuilds alJsObj with it.
                if (cd.isConnectingToInternet()) {
                    getAllSizzle();
                } else {
                    cd.connectInternet();
                }

                // The form ends up INVISIBLE, and add mode and the open-panel flag are cleared.
                llAddSizzle.setVisibility(View.GONE);
                llAddSizzle.setVisibility(View.INVISIBLE);
                isDialogOpen = false;
                ISPress = false;

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Posts a comment for sizzle sizzleId. When it is posted, it appends the comment to the open
     * comment list and to the cached object at index mId.
     */
    class CreateCommentAsync extends AsyncTask<Void, Void, Void> {

        /**
         * response stays null when the upload throws. onPostExecute uses that to tell failure from
         * success.
         */
        private String response;
        String sizzleId, comment;
        int mId;

        public CreateCommentAsync(String sizzleId, String comment, int mId) {
            this.sizzleId = sizzleId;
            this.comment = comment;
            this.mId = mId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The same endpoint that sumitComment posts to, sent here as multipart form fields.
            String requestURL = Constants.BASE_URL + Constants.CREATE_COOMENT;

            try {
                String charset = "UTF-8";

                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                Log.d("params", userid + "comm: " + comment + "sid" + sizzleId);
                multipart.addFormField("user_id", userid);
                multipart.addFormField("sizzle_id", sizzleId);
                multipart.addFormField("unique_key", uniquekey);
                multipart.addFormField("comment", comment);
                Log.d("paramsss", sizzleId + userid + comment);

                // The shared field ratingresponse is reused here for the comment reply.
                ratingresponse = multipart.finish();
                response = ratingresponse.toString();

                Log.e("dataresponse", ratingresponse.toString());

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // A failed post left response null: nothing is appended and the text stays.
                if (response == null) {
                    Toast.makeText(MapsActivity.this, "Network Connection Error", Toast.LENGTH_LONG).show();
                    return;
                }
                try {

                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                    String currentDate = df.format(c.getTime());
                    // A local copy with the stored user name and today's date, so the list shows
                    // the comment without reloading from the server.
                    JSONObject ob = new JSONObject();
                    ob.put("username", prefs.getString("user_name", ""));
                    ob.put("comment", comment);
                    ob.put("date", currentDate);
                    jArrComments.put(ob);
                    obj.remove("comments");
                    obj.put("comments", jArrComments);
                    // set replaces the object at mId, so the list keeps its size and the marker
                    // tags still match.
                    alJsObj.set(mId, obj);
                    adapter.notifyDataSetChanged();
                    getTotalHeightofListView(lvComments);
                    etComment.setText("");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("response", response);
                dialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * Posts the four bar values collected by onRatingChanged. When they are posted, it folds them
     * into the cached rating of the open sizzle.
     */
    class createRatingAsyc extends AsyncTask<Void, Void, Void> {

        private String response;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Sends the string fields from onRatingChanged, not the bars read directly. A bar that
            // never fired onRatingChanged sends its field's current value.
            String requestURL = Constants.BASE_URL + Constants.CREATE_RATING;

            try {
                String charset = "UTF-8";

                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addFormField("user_id", userid);
                multipart.addFormField("sizzle_id", sizzleId);
                multipart.addFormField("unique_key", uniquekey);
                multipart.addFormField("sausage", Sausage);
                multipart.addFormField("bread", Bread);
                multipart.addFormField("onion", Onion);
                multipart.addFormField("sauce", Sauce);
                Log.d("params", userid + "Onion: " + "sid" + sizzleId);

                ratingresponse = multipart.finish();
                response = ratingresponse.toString();
                Log.d("dataresponse", ratingresponse.toString());
                Log.d("response", response);

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // A failed post left response null: the panel stays open and the cached rating
                // is left as it was.
                if (response == null) {
                    Toast.makeText(MapsActivity.this, "Network Connection Error", Toast.LENGTH_LONG).show();
                    return;
                }
                // On success the rating panel closes and the cached rating of the open sizzle is
                // merged with the new values.
                llrate.setVisibility(View.GONE);
                isDialogOpen = false;
                JSONObject objRate = new JSONObject();
                try {
                    // When there was no earlier value (0), the new bar value is used alone, since
                    // bar + 0 is the bar. Otherwise it is the mean of the two, for example old 4.0
                    // and new 3.0 give 3.5. Each new post is weighted the same as everything
                    // before it.
                    if (isSameFloat(breadRating, 0.0f)) {

                        objRate.put("bread", "" + (rbBread.getRating() + breadRating));
                    } else {
                        objRate.put("bread", "" + (rbBread.getRating() + breadRating) / 2);
                    }
                    if (isSameFloat(onionRating, 0.0f)) {

                        objRate.put("onion", "" + (rbOnion.getRating() + onionRating));
                    } else {
                        objRate.put("onion", "" + (rbOnion.getRating() + onionRating) / 2);
                    }
                    if (isSameFloat(sauceRating, 0.0f)) {
                        objRate.put("sauce", "" + (rbSauce.getRating() + sauceRating));
                    } else {
                        objRate.put("sauce", "" + (rbSauce.getRating() + sauceRating) / 2);
                    }
                    if (isSameFloat(sausageRating, 0.0f)) {
                        objRate.put("sausage", "" + (rbSausage.getRating() + sausageRating));
                    } else {
                        objRate.put("sausage", "" + (rbSausage.getRating() + sausageRating) / 2);
                    }
                    // The bar mean from getRating is merged the same way. For example, bars 4, 3,
                    // 5 and 2 give 3.5; with an old aggregate of 4.5 the result is (3.5 + 4.5) / 2
                    // = 4.0.
                    if (isSameFloat(avgRating, 0.0f)) {
                        objRate.put("aggregate_rating", "" + getRating());
                    } else {
                        objRate.put("aggregate_rating", "" + (getRating() + avgRating) / 2);
                    }

                    // The next tap on this marker reads the merged object, so the panel shows the
                    // new numbers without a reload.
                    obj.remove("rating");
                    obj.put("rating", objRate);
                    alJsObj.set(mId, obj);
                    // Cleared for the next rating. Rate sets them back to 1 when the panel opens
                    // again.
                    rbBread.setRating(0);
                    rbSausage.setRating(0);
                    rbSauce.setRating(0);
                    rbOnion.setRating(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * Returns true if fine location is already granted. Otherwise it adds it to the joint request
     * that onCreate makes and returns false; the result is not awaited.
     */
    private boolean checkPermission() {
        // Only fine location is checked here. displayLocation and startLocationUpdates also accept
        // coarse location.
        int result = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            requestPermission();

            return false;
        }
    }

    private void requestPermission() {

        // When a rationale is due, only the toast is shown and location is not asked for.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)) {
            Toast.makeText(this, "GPS permission allows us to access location data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            permissionsToAsk.add(ACCESS_FINE_LOCATION);
        }
    }
}
