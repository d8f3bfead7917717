/*
 * An ImageView that tints its drawable from a color state list, given either as a tint attribute
 * in XML or through setTintList. Both constructors read the attribute in loadTint and apply it as
 * a color filter with the PorterDuff mode, which is SRC_IN by default. drawableStateChanged
 * applies the filter again whenever the view's state changes and the list is stateful, so the tint
 * color follows states such as pressed.
 */
package com.mivorio.dev614192.app669782;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView like you know but with custom image tint support
 */

public class TintableImageView extends ImageView
{
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    /**
     * Stays null until a tint attribute or setTintList supplies a list.
     */
    private ColorStateList tintList;

    public TintableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);


        loadTint(context, attrs, defStyle);
    }

    public TintableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        int defStyle = 0;

        loadTint(context, attrs, defStyle);
    }

    private void applyTint()
    {
        // Create a color filter for the current drawable state
        // With no tint list, any existing color filter is left in place.
        if (tintList != null)
            setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);
    }

    private void loadTint(Context context, AttributeSet attrs, int defStyle)
    {
        // If a color resource is missing, the NotFoundException is swallowed and the view keeps
        // whatever tint list was set before the throw.
        try
        {

            if(context != null)
            {
                TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TintableImageView, defStyle, 0);

                // A resource reference is resolved through AppCompatResources. Otherwise the
                // attribute is read directly, which gives null when the attribute is absent.
                int resourceId = a.getResourceId(R.styleable.TintableImageView_tint, 0);

                if (resourceId != 0)
                {
                    tintList = AppCompatResources.getColorStateList(context, resourceId);
                }
                else
                {
                    tintList = a.getColorStateList(R.styleable.TintableImageView_tint);
                }

                a.recycle();

				applyTint();
            }
        }
        catch (Resources.NotFoundException ignore)
        {
        }
    }

    public final void setTintList(ColorStateList list, PorterDuff.Mode mode)
    {
        tintList = list;
        tintMode = mode;

        // Unlike applyTint, this method clears any existing color filter when the list is null.
        if (tintList != null)
        {
            // A state with no matching color falls back to 0, which is fully transparent.
            super.setColorFilter(tintList.getColorForState(getDrawableState(), 0), mode);
            invalidate();
        }
        else
            super.clearColorFilter();
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // A list that is not stateful has a single color that is already applied, so it is skipped
        // here.
        if (tintList != null && tintList.isStateful())
            applyTint();
    }
}
