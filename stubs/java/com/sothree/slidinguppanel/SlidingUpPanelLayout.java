package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Plain stand-in for the sliding panel layout: a vertical layout whose first child is the main
 * content and whose second is the panel. Expanded, the panel takes the whole screen; collapsed,
 * it sits under the content; hidden, only the content shows. A tap on the panel toggles it
 * between expanded and collapsed, as a drag would.
 */
public class SlidingUpPanelLayout extends LinearLayout {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    private PanelState panelState = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelState(panelState == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED);
            }
        });
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        panelState = state;
        getChildAt(0).setVisibility(state == PanelState.EXPANDED ? GONE : VISIBLE);
        getChildAt(1).setVisibility(state == PanelState.HIDDEN ? GONE : VISIBLE);
    }
}
