/*
 * These fragments live in the activity's framework getFragmentManager(), not in a support fragment
 * manager as the library's would.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's DialogFragment under the short name the app was compiled
 * against, handing on to the framework's android.app.DialogFragment. a(Bundle) is onCreate,
 * a(inflater, container, state) onCreateView, f() onStart, g() onStop, g(Bundle) sets the
 * arguments, a(style, theme) sets the style, b() dismisses, c() is the dialog and n() the
 * resources.
 */
public class h extends DialogFragment {

    public void a(Bundle savedInstanceState) {
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void f() {
    }

    public void g() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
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
    public void onStop() {
        super.onStop();
        g();
    }

    public final void g(Bundle args) {
        setArguments(args);
    }

    public final void a(int style, int theme) {
        setStyle(style, theme);
    }

    public final void b() {
        dismiss();
    }

    public final Dialog c() {
        return getDialog();
    }

    public final Resources n() {
        return getResources();
    }
}
