/*
 * Drives the sleep timer dialog, opened from options menu item 4, through its keypad by view id
 * and reads back the time it displays. The first test pins the digit rules. The second checks that
 * OK schedules an alarm, and that when the alarm fires it clears AppController.sleepTime, resets
 * the menu title and blanks the player. The third checks that OK with nothing entered schedules
 * nothing. Every test calls startApp() before openKeypad().
 */
package com.dalrorio.mintubeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.Menu;
import android.widget.TextView;

import com.dalrorio.mintubeapp.CustomVolley.AppController;
import com.dalrorio.mintubeapp.dialog.SleepTimerDialog;

import easy.tube.ncs.video.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;

public class SleepTimerTest extends AppTestBase {

    private Dialog openKeypad() {
        // The action bar asks for the menu as it shows; Robolectric's window does not.
        activity.invalidateOptionsMenu();
        // The dialog is found by its fragment tag "sleep" only after idle(), so pressing item 4
        // must have shown a SleepTimerDialog under that tag.
        shadowOf(activity).clickMenuItem(4);
        idle();
        return ((SleepTimerDialog) activity.getFragmentManager().findFragmentByTag("sleep")).getDialog();
    }

    /**
     * Clicks the keys in the given order, each a view id inside the dialog, so one call is the
     * same as separate presses.
     */
    private static void press(Dialog keypad, int... keys) {
        for (int key : keys) {
            keypad.findViewById(key).performClick();
        }
    }

    private static String shown(Dialog keypad) {
        return ((TextView) keypad.findViewById(R.id.tim_pic_timetojump)).getText().toString();
    }

    @Test
    public void keypadFillsHoursAndMinutesFromTheRight() {
        startApp();
        Dialog keypad = openKeypad();
        press(keypad, R.id.tim_pic_delete);
        assertEquals("", shown(keypad));
        // Only four digits fit: the fifth press, 5, is dropped, and 1234 reads as 12h 34m.
        press(keypad, R.id.tim_pic_1, R.id.tim_pic_2, R.id.tim_pic_3, R.id.tim_pic_4, R.id.tim_pic_5);
        assertEquals("12h 34m ", shown(keypad));
        // Each delete drops the rightmost digit, 1234 to 123 to 12 to 1, and a lone digit reads as
        // minutes.
        press(keypad, R.id.tim_pic_delete, R.id.tim_pic_delete, R.id.tim_pic_delete);
        assertEquals("1m ", shown(keypad));
        // The 30 key appends two digits at once, so 1 becomes 130, read as 1h 30m.
        press(keypad, R.id.tim_pic_30);
        assertEquals("1h 30m ", shown(keypad));
        press(keypad, R.id.tim_pic_00); // two more digits would pass the four
        assertEquals("1h 30m ", shown(keypad));
        // Delete takes 130 back to 13.
        press(keypad, R.id.tim_pic_delete);
        assertEquals("13m ", shown(keypad));
        // 13 goes to 1 and then to empty, and a delete on empty keeps it empty; 00 then enters two
        // zeros, shown as 00m.
        press(keypad, R.id.tim_pic_delete, R.id.tim_pic_delete, R.id.tim_pic_delete, R.id.tim_pic_00);
        assertEquals("00m ", shown(keypad));
    }

    @Test
    public void sleepTimeStopsThePlayerWhenItFires() throws Exception {
        startApp();
        Dialog keypad = openKeypad();
        long before = System.currentTimeMillis();
        // 1 and then 30 gives 130, which is 1 hour 30 minutes, or 90 minutes from now.
        press(keypad, R.id.tim_pic_1, R.id.tim_pic_30, R.id.tim_pic_ok);
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long minute = 60000;
        // Both sides are cut to whole minutes, so the milliseconds between sampling before and
        // scheduling the alarm drop out.
        assertEquals((before + 90 * minute) / minute, alarm.triggerAtTime / minute);
        Menu menu = shadowOf(activity).getOptionsMenu();
        String time = new SimpleDateFormat("HH:mm").format(AppController.sleepTime.getTime());
        assertEquals("Sleep timer " + time, menu.findItem(4).getTitle().toString());

        // Sending the alarm's PendingIntent acts as the alarm firing.
        alarm.operation.send();
        idle();
        assertNull(AppController.sleepTime);
        assertEquals("Sleep timer", menu.findItem(4).getTitle().toString());
        // The player is stopped by loading about:blank into its web view.
        assertEquals("about:blank", shadowOf(MainActivity.playerView.getPlayerView()).getLastLoadedUrl());
    }

    @Test
    public void emptyEntrySchedulesNothing() {
        startApp();
        Dialog keypad = openKeypad();
        press(keypad, R.id.tim_pic_ok);
        idle();
        // OK on an empty entry must leave both the alarm manager and sleepTime untouched.
        assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertNull(AppController.sleepTime);
    }
}
