/*
 * Runs a background check that resolves a fixed host name and reports true when the lookup returns
 * and false when it throws. onPostExecute hands the result to deliverResult, which subclasses can
 * override to receive it.
 */
package com.dalrorio.mintubeapp.network;

import android.os.AsyncTask;

import java.net.InetAddress;

public class NetworkCheckTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean reachable = true;
        try {
            InetAddress address = InetAddress.getByName("google.com");
            reachable = !address.equals("");
        } catch (Exception e) {
            reachable = false;
        }
        return reachable;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    protected void deliverResult(Boolean result) {super.onPostExecute(result);}
}
