/*
 * An image view that implements Checkable by adding state_checked to its drawable state when
 * checked. This lets state-list drawables and backgrounds show a checked look.
 */
package com.solvalio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {
    private boolean checked;
    
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
      return checked;
    }
    
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
      // The drawable state is refreshed only on an actual change; toggle also goes through here.
      if (this.checked != checked) {
        this.checked = checked;
        refreshDrawableState();
      }
    }

    @Override
    public void toggle() {
      setChecked(!checked);
    }
  }
