/*
 * Edit text with a clear icon at its right edge and a 128-character limit. Three listeners share
 * the icon drawable x and the fixed mode and side strings. The text watcher shows x while the
 * field has text and hides it when the field is empty. The touch listener clears the text when a
 * release lands on the icon, and afterTextChanged truncates longer input. The editor-action
 * listener never consumes the action.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import easy.tube.ncs.video.R;

public class MyEditText extends EditText {

    public MyEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Use the platform edit text background on older versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            setBackgroundResource(android.R.drawable.edit_text);

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public synchronized boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (event!=null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        event.getKeyCode();
                    }
                }

                // Returning false lets the platform's default editor-action handling run; the key
                // code read above is discarded.
                return false;
            }
        });

        // Set our icon
        Drawable x = getResources().getDrawable(R.drawable.icon_error);
        // The bounds are set first, so the field is as tall as the icon.
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        setHeight(x.getBounds().height());

        // setCompoundDrawables draws each drawable within its own bounds, which is why x got
        // bounds first; with the mode "editing" the image stays null, so the field starts without
        // an icon.
        Drawable clearButtonImage = null;
        String clearButtonMode = "editing";
        if(clearButtonMode.equals("never")) {
            clearButtonImage = null;
        } else if(clearButtonMode.equals("always")) {
            clearButtonImage = x;
        } else if(clearButtonMode.equals("editing")) {
            clearButtonImage = null;
        } else if(clearButtonMode.equals("unlessEditing")) {
            clearButtonImage = x;
        }
        String clearButtonSide = "right";
        setCompoundDrawables(null, null, clearButtonSide.equals("right") ? clearButtonImage : null, null);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so 0 or 2 picks the icon
                // slot; without an icon, the touch is left to EditText.
                int clearButtonPossitioning = (clearButtonSide.equals("left")) ? 0 : 2;
                if (getCompoundDrawables()[clearButtonPossitioning] == null) {
                    return false;
                }

                // Only a release counts as a tap on the icon, so down and move events reach
                // EditText untouched.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // If our x was clicked...
                if ((clearButtonSide.equals("left") && event.getX() < getPaddingLeft() + x.getIntrinsicWidth())
                        || (clearButtonSide.equals("right") && event.getX() > getWidth() - getPaddingRight() - x.getIntrinsicWidth())) {

                    // The hit zone is the icon's width inside the right padding: with width 600,
                    // right padding 20 and a 48-px icon, releases at x above 532 clear the field.
                    String clearButtonMode = "editing";
                    Drawable clearButtonImage = null;
                    if (clearButtonMode.equals("never")) {
                        clearButtonImage = null;
                    } else if (clearButtonMode.equals("always")) {
                        clearButtonImage = x;
                    } else if (clearButtonMode.equals("editing")) {
                        clearButtonImage = null;
                    } else if (clearButtonMode.equals("unlessEditing")) {
                        clearButtonImage = x;
                    }

                    // Clear the text and our icon
                    setText("");
                    // setText("") already runs onTextChanged, which hides x for empty text; this
                    // call sets the same null icon again. Returning false still lets EditText
                    // handle the release.
                    setCompoundDrawables(null, null, clearButtonSide.equals("right") ? clearButtonImage : null, null);
                    return false;
                }

                return false;
            }

        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                // Reads getText() rather than s; in the fixed "editing" mode the icon appears with
                // the first character and disappears when the last one is deleted.
                Drawable clearButtonImage = null;
                String clearButtonMode = "editing";
                if(clearButtonMode.equals("never")) {
                    clearButtonImage = null;
                } else if(clearButtonMode.equals("always")) {
                    clearButtonImage = x;
                } else if(clearButtonMode.equals("editing") && getText().toString().equals("")) {
                    clearButtonImage = null;
                } else if(clearButtonMode.equals("editing") && !getText().toString().equals("")) {
                    clearButtonImage = x;
                } else if(clearButtonMode.equals("unlessEditing") && getText().toString().equals("")) {
                    clearButtonImage = x;
                } else if(clearButtonMode.equals("unlessEditing") && !getText().toString().equals("")) {
                    clearButtonImage = null;
                }
                setCompoundDrawables(null, null, clearButtonSide.equals("right") ? clearButtonImage : null, null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Input over 128 characters, such as a 200-character paste, is cut to the first
                // 128. The setText call re-enters this watcher, which then finds 128 characters
                // and stops, and setSelection(maxLen) places the cursor after the last kept
                // character.
                if(editable!=null) {
                    int maxLen = 128;
                    if (editable.length() > maxLen) {
                        setText(editable.subSequence(0, maxLen));
                        setSelection(maxLen);
                    }
                }
            }
        });

    }

}
