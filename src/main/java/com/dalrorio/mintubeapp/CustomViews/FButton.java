/*
 * Draws a button as a rounded face over a strip of shadow, and fakes a press by swapping
 * backgrounds and padding. Constructors load resource defaults before XML attributes, so XML
 * values win. refreshAppearance turns the fields into a pressed and a released LayerDrawable,
 * shows the released one and pads the text by shadowHeight. onTouch swaps the two cached drawables
 * without rebuilding them. Each setter stores its value and calls refreshAppearance, and
 * onFinishInflate makes the first refresh for inflated buttons; the code-only constructor leaves
 * both drawables null until a setter or setEnabled runs.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import easy.tube.ncs.video.R;

public class FButton extends Button implements View.OnTouchListener {
    private int cornerRadius;
    private int shadowHeight;
    private int buttonColor;
    private int shadowColor;
    /**
     * Padding read from XML; refreshAppearance and onTouch add shadowHeight to it, because their
     * setPadding calls replace whatever padding the view had.
     */
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    /**
     * Built by refreshAppearance and reused by onTouch; applyBackground skips them while they are
     * null.
     */
    private Drawable pressedDrawable;
    private Drawable releasedDrawable;
    private boolean shadowEnabled = true;
    /**
     * True once a shadow color comes from XML or setShadowColor, which stops refreshAppearance
     * from replacing shadowColor with a darkened buttonColor.
     */
    boolean shadowColorSet = false;

    public FButton(Context context) {
        super(context);
        initDefaults();
        setOnTouchListener(this);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        loadAttributes(context, attrs);
        setOnTouchListener(this);
    }

    public FButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
        loadAttributes(context, attrs);
        setOnTouchListener(this);
    }

    /**
     * Layer 0 (bottomColor) is drawn under layer 1 (topStrokeColor), and layer 1 leaves the bottom
     * shadowHeight pixels uncovered. Released: buttonColor over shadowColor shows a
     * shadowHeight-tall strip at the bottom. Pressed: the face is transparent, so layer 0 gets a
     * top inset of shadowHeight and the buttonColor fill starts that far down, as if the face had
     * sunk.
     */
    private LayerDrawable buildLayerBackground(int radius,
                                               int topStrokeColor, int bottomColor) {
        // RoundRectShape takes an x and a y radius for each of the four corners, so all corners
        // get the same radius.
        float[] outerRadii = new float[8];
        outerRadii[0] = radius;
        outerRadii[1] = radius;
        outerRadii[2] = radius;
        outerRadii[3] = radius;
        outerRadii[4] = radius;
        outerRadii[5] = radius;
        outerRadii[6] = radius;
        outerRadii[7] = radius;
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);

        ShapeDrawable topDrawable = new ShapeDrawable(roundRectShape);
        topDrawable.getPaint().setColor(topStrokeColor);

        RoundRectShape insideRoundRectShape = new RoundRectShape(outerRadii, null, null);

        ShapeDrawable bottomDrawable = new ShapeDrawable(insideRoundRectShape);
        bottomDrawable.getPaint().setColor(bottomColor);

        Drawable[] layers = new Drawable[2];
        layers[0] = bottomDrawable;
        layers[1] = topDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(
                0, /* index of the inset layer */
                0, /* left inset */
                shadowEnabled && topStrokeColor != Color.TRANSPARENT ? 0 : shadowHeight, /* top inset */
                0, /* right inset */
                0 /* bottom inset */);
        layerDrawable.setLayerInset(
                1, /* index of the inset layer */
                0, /* left inset */
                0, /* top inset */
                0, /* right inset */
                shadowHeight /* bottom inset */);
        return layerDrawable;
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.FButton);
        if (typedArray == null)
            return;
        // Attribute indices within the FButton styleable
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            // Only attributes written in the XML are visited, so absent ones keep the values from
            // initDefaults.
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.FButton_shadowEnabled) {
                shadowEnabled = typedArray.getBoolean(attr, true);
            } else if (attr == R.styleable.FButton_buttonColor) {
                buttonColor = typedArray.getColor(attr, getResources()
                        .getColor(R.color.fbutton_default_color));
            } else if (attr == R.styleable.FButton_shadowColor) {
                shadowColor = typedArray.getColor(attr, getResources()
                        .getColor(R.color.fbutton_default_shadow_color));
                shadowColorSet = true;
            } else if (attr == R.styleable.FButton_shadowHeight) {
                shadowHeight = typedArray.getDimensionPixelSize(
                        attr, R.dimen.fbutton_default_shadow_height);
            } else if (attr == R.styleable.FButton_cornerRadius) {
                cornerRadius = typedArray.getDimensionPixelSize(
                        attr, R.dimen.fbutton_default_conner_radius);
            }
        }
        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.paddingLeft,
                android.R.attr.paddingRight});
        if (typedArray == null)
            return;
        paddingLeft = typedArray.getDimensionPixelSize(0, 0);
        paddingRight = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.paddingTop,
                android.R.attr.paddingBottom});
        if (typedArray == null)
            return;
        paddingTop = typedArray.getDimensionPixelSize(0, 0);
        paddingBottom = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();
    }

    /**
     * @param drawable Drawable to be applied.
     */
    @SuppressWarnings("deprecation")
    private void applyBackground(Drawable drawable) {
        if (drawable == null)
            return;
        setBackgroundDrawable(drawable);
    }

    /**
     * Set default values
     */
    private void initDefaults() {
        // If getResources returns null, the colors and sizes stay at 0.
        shadowEnabled = true;
        Resources r = getResources();
        if (r == null)
            return;
        buttonColor = r.getColor(R.color.fbutton_default_color);
        shadowColor = r.getColor(R.color.fbutton_default_shadow_color);
        shadowHeight = r
                .getDimensionPixelSize(R.dimen.fbutton_default_shadow_height);
        cornerRadius = r
                .getDimensionPixelSize(R.dimen.fbutton_default_conner_radius);
    }

    /**
     * Update button's look
     */
    public void refreshAppearance() {
        int buttonAlpha = Color.alpha(buttonColor);
        // Darkens by scaling the HSV value by 0.8, then restores the original alpha, because
        // HSVToColor returns an opaque color. Example: 0x80FF0000 is HSV (0, 1, 1); value 0.8
        // gives 0xFFCC0000, the mask leaves 0x00CC0000, and the alpha makes 0x80CC0000.
        float[] hsv = new float[3];
        Color.colorToHSV(buttonColor, hsv);
        hsv[2] *= 0.8f; // value component
        int darkerColor = buttonAlpha << 24 | (0x00ffffff & Color.HSVToColor(hsv));
        if (!shadowColorSet)
            shadowColor = darkerColor;

        if (isEnabled()) {
            if (shadowEnabled) {

                pressedDrawable = buildLayerBackground(cornerRadius, Color.TRANSPARENT, buttonColor);
                releasedDrawable = buildLayerBackground(cornerRadius,
                        buttonColor, shadowColor);
            } else {
                // With the shadow off, shadowHeight is zeroed so insets and padding add nothing,
                // the bottom layer is transparent, and a press only turns the face from
                // buttonColor to shadowColor.
                shadowHeight = 0;
                pressedDrawable = buildLayerBackground(cornerRadius, shadowColor,
                        Color.TRANSPARENT);
                releasedDrawable = buildLayerBackground(cornerRadius,
                        buttonColor, Color.TRANSPARENT);
            }
        } else {
            // Disabled: saturation drops to a quarter and both states use the same color, so
            // pressed and released look alike. For example, opaque red at HSV (0, 1, 1) becomes
            // (0, 0.25, 1), which is 0xFFFFBFBF.
            Color.colorToHSV(buttonColor, hsv);
            hsv[1] *= 0.25f; // saturation component
            int desaturatedColor = buttonAlpha << 24 | (0x00ffffff & Color.HSVToColor(hsv));
            shadowColor = desaturatedColor;
            pressedDrawable = buildLayerBackground(cornerRadius, desaturatedColor,
                    Color.TRANSPARENT);
            releasedDrawable = buildLayerBackground(cornerRadius,
                    desaturatedColor, Color.TRANSPARENT);
        }
        applyBackground(releasedDrawable);
        setPadding(paddingLeft, paddingTop + shadowHeight, paddingRight,
                paddingBottom + shadowHeight);
    }

    /*
     * Getters
     */

    public int getButtonColor() {
        return buttonColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Overrides TextView's text-shadow color getter, so this returns the shadow layer color rather
     * than the text shadow color.
     */
    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowHeight() {
        return shadowHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshAppearance();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Pressing returns the bottom padding to its XML value, so the content area reaches
            // shadowHeight lower and centered text moves down with the face.
            case MotionEvent.ACTION_DOWN:
                applyBackground(pressedDrawable);
                setPadding(paddingLeft, paddingTop + shadowHeight,
                        paddingRight, paddingBottom);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                applyBackground(releasedDrawable);
                setPadding(paddingLeft, paddingTop + shadowHeight,
                        paddingRight, paddingBottom + shadowHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                // The touch still counts as on the button while shifting it 3 * shadowHeight up or
                // down lands inside the visible rect; there is no horizontal allowance. With
                // shadowHeight 4, a touch 10 px above the top keeps the pressed look, and one 13
                // px above restores the released one.
                Rect r = new Rect();
                v.getLocalVisibleRect(r);
                // Moved out of the button: show the released state again
                if (!r.contains((int) event.getX(),
                        (int) event.getY() + shadowHeight * 3)
                        && !r.contains((int) event.getX(),
                        (int) event.getY() - shadowHeight * 3)) {
                    applyBackground(releasedDrawable);
                    setPadding(paddingLeft, paddingTop + shadowHeight,
                            paddingRight, paddingBottom + shadowHeight);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so Button's own touch handling and click
        // listeners still run.
        return false;
    }

    /*
     * Setters
     */

    public void setButtonColor(int color) {
        buttonColor = color;
        refreshAppearance();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        refreshAppearance();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshAppearance();
    }

    /**
     * Set shadow color.
     */
    public void setShadowColor(int color) {
        shadowColor = color;
        shadowColorSet = true;
        refreshAppearance();
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
        // setShadowHeight(0) already refreshes; re-enabling keeps the height at 0, so a later
        // setShadowHeight is needed for a visible shadow strip.
        setShadowHeight(0);
        refreshAppearance();
    }

    public void setShadowHeight(int height) {
        shadowHeight = height;
        refreshAppearance();
    }

}
