/*
 * Sleep timer dialog on the time-picker keypad that turns the entered hours and minutes into a
 * wall-clock alarm. onConfirm converts the digits to milliseconds, schedules the alarm or rejects
 * the entry, and then closes. scheduleSleep sets or cancels the single alarm and records it in
 * AppController.sleepTime for MainActivity to show.
 */
package com.dalrorio.mintubeapp.dialog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.MainActivity;
import com.dalrorio.mintubeapp.browser.TimePickerDialogBase;

import easy.tube.ncs.video.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SleepTimerDialog extends TimePickerDialogBase {

    /**
     * Entries of a full day or more are not scheduled.
     */
    protected static long MAX_SLEEP_MILLIS = DateUtils.DAY_IN_MILLIS;
    @Override
    protected void onConfirm() {
        // Only hours and minutes count, because maxDigits 4 leaves secondsText empty.
        long millisInput = 0;

        if (!hoursText.equals("")) {
            millisInput += Long.parseLong(hoursText) * HOUR_UNIT;
        }
        if (!minutesText.equals("")) {
            millisInput += Long.parseLong(minutesText) * MINUTE_UNIT;
        }

        // Units are 1000 times milliseconds, so dividing by SECOND_UNIT gives milliseconds: 1h 30m
        // is 5,400,000,000 / 1000 = 5,400,000 ms.
        millisInput = millisInput / SECOND_UNIT;

        // An empty or zero entry, or one of 24 hours or more, closes the dialog without scheduling
        // anything.
        if (millisInput < MAX_SLEEP_MILLIS && millisInput > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + millisInput);
            // Clearing the seconds moves the alarm to the start of its minute, up to 59 seconds
            // before now plus the entry.
            cal.set(Calendar.SECOND, 0);
            scheduleSleep(cal);
            Toast.makeText(MainActivity.getInstance(),
                    MainActivity.getInstance().
                            getString(R.string.sleep_title) + " " +
                            new SimpleDateFormat("HH:mm").format(AppController.sleepTime.getTime()),
                    Toast.LENGTH_LONG).show();

        }

        b();
    }

    @Override
    protected int getTitleResId() {
        return R.string.sleep_title;
    }
    /**
     * Passing null cancels the alarm. Both paths build the same action, request code 0 and flag,
     * so the PendingIntent matches the one set earlier, and set replaces any earlier alarm for it.
     */
    public static void scheduleSleep(Calendar cal) {

        AlarmManager am = (AlarmManager) AppController.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("momo.ez.songs.popular.SleepIntent");
        PendingIntent scheduleSleepIntent = PendingIntent.getBroadcast(AppController.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (cal != null) {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), scheduleSleepIntent);
        } else {
            am.cancel(scheduleSleepIntent);
        }
        AppController.sleepTime = cal;
        MainActivity.getInstance().updateSleepTitle();
    }

    public static SleepTimerDialog newInstance(int theme) {
        SleepTimerDialog frag = new SleepTimerDialog();
        Bundle args = new Bundle();
        args.putInt("theme", theme);
        frag.g(args);
        return frag;
    }
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.a(inflater, container, savedInstanceState);
        // Set after the base builds the view, so the keypad takes only hours and minutes, up to
        // 99h 99m; onConfirm rejects entries over a day.
        maxDigits = 4;
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {

        super.a(savedInstanceState);

        // No-frame style on the theme given to newInstance
        int style = STYLE_NO_FRAME;
        // Reads the theme that newInstance stored under the key theme.
        int theme = getArguments().getInt("theme");

        a(style, theme);

    }
}
