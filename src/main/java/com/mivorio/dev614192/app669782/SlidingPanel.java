/*
 * A LinearLayout that can fade itself out and be shown again at once, remembering which of the two
 * it is across state saves. hide() runs the fade animation loaded in the constructor, using the
 * duration read from XML, and the listener at the end of the class sets the view to GONE when the
 * fade ends. show() cancels any running animation and makes the view visible. The hidden flag is
 * stored in a SavedState as 1 or 0 and read back on restore, where visibility is set directly with
 * no fade.
 */
package com.mivorio.dev614192.app669782;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	private int duration = 300;
	/**
	 * Becomes true as soon as hide() starts, not when the fade finishes, and this is the value
	 * onSaveInstanceState records.
	 */
	private boolean hidden = false;
    private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// When the attribute is absent the duration falls back to 300 ms, the same as the field's
		// default.
		duration = a.getInt(R.styleable.SlidingPanel_duration, 300);
		a.recycle();
        
        // Loaded once and reused by every hide() call, which sets its duration and listener again
        // each time.
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	/**
	 * Fades the panel out over the duration; it is GONE at the end.
	 */
	public void hide()
	{
		hidden = true;
		fadeAnimation.setDuration(duration);
		fadeAnimation.setAnimationListener(listener);
		startAnimation(fadeAnimation);
	}

	public void show()
	{
		hidden = false;
		clearAnimation();
		setVisibility(View.VISIBLE);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		SavedState saved = new SavedState(super.onSaveInstanceState());
		saved.state = hidden ? 1 : 0;
		return saved;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Example: a panel saved while hidden stores 1, so after restore hidden is true and the
		// view is GONE immediately.
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		hidden = saved.state == 1;
		setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) 
					{
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) 
					{
                        return new SavedState[size];
                    }
                };

        /**
         * 1 means hidden and 0 shown; it is written after the superclass data and the Parcel
         * constructor reads it back in that same order.
         */
        int state;

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        private SavedState(Parcel in) 
		{
            super(in);
            this.state = in.readInt();
        }
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.state);
        }
	}
    // Hides the panel once the animation has finished
    Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public final void onAnimationRepeat(Animation animation) {}
        @Override
        public final void onAnimationStart(Animation animation) {}
        @Override
        public final void onAnimationEnd(Animation animation)
        {
            SlidingPanel.this.setVisibility(View.GONE);
        }
    };
}
