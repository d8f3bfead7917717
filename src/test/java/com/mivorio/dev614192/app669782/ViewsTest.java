/*
 * Tests the app's custom views under Robolectric by building each one from an attribute set, then
 * calling measure, draw, state or animation methods by hand and asserting the visible result.
 * Measured sizes are compared as one "WxH" string, so width and height are checked together.
 */
package com.mivorio.dev614192.app669782;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own started
     * Activity to use as the views' context.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private AspectRatioImageView image(String adjust, int width, int height) {
        // Every image gets the same ratio parent id and a width ratio of 0.5, but these only
        // matter once the view sits under a parent with that id, as in the capped case.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, adjust)
                .addAttribute(R.attr.ratioParent, "@id/list").addAttribute(R.attr.widthRatio, "0.5").build();
        AspectRatioImageView view = new AspectRatioImageView(activity, attrs);
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        // Scales the drawable's intrinsic size by the display density, so the view may measure a
        // size other than the pixel sizes passed in.
        drawable.setTargetDensity(activity.getResources().getDisplayMetrics());
        view.setImageDrawable(drawable);
        return view;
    }

    private static String measure(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void aspectRatioImageViewSizesItselfFromItsDrawable() {
        assertEquals("200x200", measure(image("width|height", 100, 100), 300, 200));
    }

    @Test
    public void aspectRatioImageViewAdjustsOneSideOrIsCappedByItsRatioParent() {
        // A 2:1 drawable in a 300-wide bound is expected to take the full 300 and be 300 / 2 = 150
        // high. The next line is the mirror case: a 1:2 drawable capped at 200 high comes out 100
        // wide.
        assertEquals("300x150", measure(image("width", 400, 200), 300, 400));
        assertEquals("100x200", measure(image("height", 100, 200), 300, 200));
        FrameLayout parent = new FrameLayout(activity);
        parent.setId(R.id.list);
        AspectRatioImageView capped = image("width|height", 100, 100);
        parent.addView(capped);
        // The parent's width of 240 times the 0.5 width ratio gives 120, and the square drawable
        // takes that as its height too, even though the bounds allow 300x200.
        parent.setLayoutParams(new ViewGroup.LayoutParams(240, 400));
        assertEquals("120x120", measure(capped, 300, 200));
    }

    @Test
    public void tintableImageViewTintsFromItsAttributeAndPerState() {
        TintableImageView view = new TintableImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.tint, "#ff0000").build());
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), view.getColorFilter());
        // Pressed maps to blue and every other state to green. After pressing, the filter should
        // use the pressed colour and the new MULTIPLY mode instead of the attribute's SRC_IN.
        view.setTintList(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
                new int[] { Color.BLUE, Color.GREEN }), PorterDuff.Mode.MULTIPLY);
        view.setPressed(true);
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), view.getColorFilter());
    }

    @Test
    public void maxTextureSizeLinearLayoutRecordsTheLimitsOnceOnAHardwareDraw() {
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(activity, null);
        // onDraw is called directly with a canvas that claims hardware acceleration and fixed
        // bitmap limits, so the recorded limits can be checked without a real GPU.
        layout.onDraw(new Canvas() {
            @Override
            public boolean isHardwareAccelerated() {
                return true;
            }

            @Override
            public int getMaximumBitmapWidth() {
                return 4096;
            }

            @Override
            public int getMaximumBitmapHeight() {
                return 2048;
            }
        });
        assertEquals("4096x2048", TextureLimits.maxWidth + "x" + TextureLimits.maxHeight);
        // Once the layout has the limits, it is expected to mark itself as not drawing, so later
        // frames skip onDraw.
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void slidingPanelFadesOutShowsAgainAndKeepsItsHiddenState() {
        SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.duration, "500").build());
        panel.hide();
        Animation fade = panel.getAnimation();
        assertEquals(500, fade.getDuration());
        // The first call should fix the start time at 1000 ms, so 1600 falls past the 500 ms
        // duration and ends the fade.
        fade.getTransformation(1000, new Transformation());
        fade.getTransformation(1600, new Transformation());
        assertEquals(View.GONE, panel.getVisibility());
        // State is saved while the panel is hidden and before show() changes it, so the restored
        // panel shows that the hidden flag travels in the Parcelable.
        Parcelable saved = panel.onSaveInstanceState();
        panel.show();
        assertEquals(View.VISIBLE, panel.getVisibility());
        SlidingPanel restored = new SlidingPanel(activity, null);
        restored.onRestoreInstanceState(saved);
        assertEquals(View.GONE, restored.getVisibility());
    }
}
