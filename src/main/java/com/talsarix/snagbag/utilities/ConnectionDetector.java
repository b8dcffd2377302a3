/*
 * Checks connectivity through the system ConnectivityManager and, when the caller finds none,
 * shows a dialog whose Settings button opens the wireless settings. Both use the Context given at
 * construction, and for connectInternet that context must be able to show a dialog.
 */
package com.talsarix.snagbag.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Tells whether the device has a connected network, and asks the user to turn one on.
 */
public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as offline.
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // When there is no active network the result is null, which is also reported as
            // offline; a network that is still connecting returns false too.
            return info != null && info.isConnected();
        }
        return false;
    }

    /**
     * Tells the user there is no internet connection and offers the network settings.
     */
    public void connectInternet() {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please turn on mobile data or Wi-Fi.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
