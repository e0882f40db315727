/*
 * Base dialog with a keypad for entering a duration as digits that fill from the right, shown as
 * hours, minutes and optionally seconds. Key presses reach onClick, which turns digit keys into
 * appendDigits calls and routes cancel, delete and OK. appendDigits rebuilds hoursText,
 * minutesText, secondsText and the label from the whole digit string on every call. Subclasses
 * supply the title through getTitleResId, read the three text fields in onConfirm, and may lower
 * maxDigits after the view is built to drop the seconds field.
 */
package com.dalrorio.mintubeapp.browser;

import android.os.Bundle;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import easy.tube.ncs.video.R;

public abstract class TimePickerDialogBase extends h implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Each unit is 1000 times its value in milliseconds, so HOUR_UNIT is 3,600,000,000; callers
     * divide by SECOND_UNIT to get milliseconds.
     */
    static protected long SECOND_UNIT = 1000;
    static protected long THOUSAND_SECOND_UNIT = SECOND_UNIT * 1000;
    static protected long MINUTE_UNIT = THOUSAND_SECOND_UNIT * 60;
    static protected long HOUR_UNIT = MINUTE_UNIT * 60;

    protected String displayText;
    protected String hoursText ="";
    protected String minutesText ="";
    protected String secondsText ="";
    /**
     * Raw key presses, newest last; the three text fields are always derived from this string,
     * never edited directly.
     */
    protected String digitsEntered ="";
    /**
     * Above 4, the last two digits are seconds; at 4 or less, only hours and minutes are kept.
     */
    protected int maxDigits = 6;
    protected TextView timeText;
    protected int defaultTextColor;

    /**
     * Removes the newest digit and redraws by appending nothing; with no digits entered it does
     * nothing.
     */
    private void deleteLastDigit() {

        if (!digitsEntered.isEmpty()) {
            digitsEntered = digitsEntered.substring(0, digitsEntered.length() -1);
            appendDigits("");
        }
    }


    /**
     * Returns at most the last two characters: 5 gives 5, 123 gives 23, and empty gives empty.
     */
    private String lastTwoDigits(String source) {
        String result;

        if (source.length() == 0) result = "";
        else if (source.length() == 1) result = source;
        else result = source.substring(source.length() - 2);

        return result;
    }
    /**
     * Returns all but the last two characters, or empty when there are two or fewer: 123 gives 1,
     * while 12 and 5 give empty.
     */
    private String dropLastTwoDigits(String source) {
        String result;

        if (source.length() <= 1) result = "";
        else result = source.substring(0, source.length() - 2);

        return result;
    }



    /**
     * With maxDigits 6, the digits 12345 give 45 seconds, 23 minutes and 1 hour, shown as 1h 23m
     * 45s. With maxDigits 4, the digits 130 give 30 minutes and 1 hour, shown as 1h 30m.
     */
    private void appendDigits(String digits) {

        // A key whose digits would pass the limit is ignored.
        if (digitsEntered.length() + digits.length() > maxDigits)
            return;

        // A two-digit key such as 00 with only one slot left was dropped whole above; it is never
        // split.
        digitsEntered = digitsEntered.concat(digits);
        String digitsRemained = digitsEntered;
        displayText = "";

        // when more than 4 digits are allowed, the rightmost 2 are seconds
        if (maxDigits > 4) {
            secondsText = lastTwoDigits(digitsRemained);
            if (secondsText != "")
                displayText = secondsText + "s";

            digitsRemained = dropLastTwoDigits(digitsRemained);
        } else
            secondsText = "";
        // the next 2 digits from the right are minutes
        minutesText = lastTwoDigits(digitsRemained);
        if (minutesText != "")
            displayText = minutesText + "m " + displayText;

        // the 2 digits before the minutes are hours
        hoursText = lastTwoDigits(dropLastTwoDigits(digitsRemained));
        if (hoursText != "")
            displayText = hoursText + "h " + displayText;

        timeText.setText(displayText);
    }

    /**
     * Abstract method to get the title resource id.
     *
     * @return The title resource id.
     */
    protected abstract int getTitleResId();

    /**
     * Abstract method for concrete classes to implement the click of the "OK"
     * button.
     */
    protected abstract void onConfirm();

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All keys share this object as their click and focus listener.
        View rootView = inflater.inflate(
                R.layout.dialog_time_picker, container);

        timeText = (TextView)rootView.findViewById(R.id.tim_pic_timetojump);

        TextView title = (TextView) rootView.findViewById(R.id.tim_pic_title);
        title.setText(getTitleResId());
        rootView.findViewById(R.id.tim_pic_1).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_1).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_2).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_2).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_3).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_3).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_4).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_4).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_5).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_5).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_6).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_6).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_7).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_7).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_8).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_8).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_9).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_9).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_0).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_0).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_00).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_00).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_30).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_30).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_cancel).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_delete).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_delete).setOnFocusChangeListener(this);
        rootView.findViewById(R.id.tim_pic_ok).setOnClickListener(this);
        rootView.findViewById(R.id.tim_pic_ok).setOnFocusChangeListener(this);

        // The time label's colour is the colour onFocusChange gives back to a key that loses
        // focus.
        defaultTextColor = timeText.getCurrentTextColor();
        c().setCancelable(true);
        c().setCanceledOnTouchOutside(true);

        // Set dialog width from the dimension resource
        if (c() != null) {
            int dialogWidth = n().getDimensionPixelSize(R.dimen.dialog_time_picker_width);
            c().getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return rootView;
    }

    @Override
    public void f() {
        super.f();
    }

    @Override
    public void g() {
        super.g();
    }

    @Override
    public void onClick(View view) {

        String digits = "";

        // Digit keys fall through to appendDigits after the switch. Cancel, delete and OK return
        // from inside it, and unknown ids do nothing.
        switch (view.getId()) {

            case R.id.tim_pic_1:
                digits = "1";
                break;
            case R.id.tim_pic_2:
                digits = "2";
                break;
            case R.id.tim_pic_3:
                digits = "3";
                break;
            case R.id.tim_pic_4:
                digits = "4";
                break;
            case R.id.tim_pic_5:
                digits = "5";
                break;
            case R.id.tim_pic_6:
                digits = "6";
                break;
            case R.id.tim_pic_7:
                digits = "7";
                break;
            case R.id.tim_pic_8:
                digits = "8";
                break;
            case R.id.tim_pic_9:
                digits = "9";
                break;
            case R.id.tim_pic_0:
                digits = "0";
                break;
            case R.id.tim_pic_00:
                digits = "00";
                break;
            case R.id.tim_pic_30:
                // Appends 3 and then 0, the same as pressing the two keys in turn.
                digits = "30";
                break;
            case R.id.tim_pic_cancel:
                b();
                return;
            case R.id.tim_pic_delete:
                deleteLastDigit();
                return;
            case R.id.tim_pic_ok:
                onConfirm();
                return;
            default:
                return;
        }

        appendDigits(digits);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The focused key turns orange and goes back to the label's colour when focus leaves; the
        // view must be a TextView or the cast throws.
        int color = defaultTextColor;
        if (hasFocus) {
            color = n().getColor(R.color.orange500);
        }
        ((TextView) view).setTextColor(color);
    }
}
