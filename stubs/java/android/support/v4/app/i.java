/*
 * Runs as a framework fragment, so it is found through getFragmentManager() and follows the
 * framework's lifecycle rather than the support library's own.
 */
package android.support.v4.app;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under the short name the app was compiled against,
 * handing on to the framework's android.app.Fragment. a(inflater, container, state) is
 * onCreateView, f() onStart, s() onResume, m() the activity, k() the context, n() the resources,
 * a(int) a string and a(Intent) starts an activity.
 */
public class i extends Fragment {

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void f() {
    }

    public void s() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        f();
    }

    @Override
    public void onResume() {
        super.onResume();
        s();
    }

    public final e m() {
        return (e) getActivity();
    }

    public final Context k() {
        return getActivity();
    }

    public final Resources n() {
        return getResources();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
