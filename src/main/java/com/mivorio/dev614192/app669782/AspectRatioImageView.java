/*
 * An ImageView that sizes itself to its drawable's aspect ratio. The constructor reads from XML
 * attributes which dimensions to adjust and optional fractions of an ancestor's size. Measuring
 * first caps the content size at those fractions of the chosen ancestor's size. It then derives
 * the adjusted dimension or dimensions from the drawable's intrinsic size and passes exact specs
 * to ImageView.
 */
package com.mivorio.dev614192.app669782;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

  private static final int ADJUST_WIDTH = 0x01;
  private static final int ADJUST_HEIGHT = 0x02;

  private final boolean adjustWidth;
  private final boolean adjustHeight;
  /**
   * Resource id of the ancestor whose size the ratios scale; -1 when the attribute is absent,
   * which turns off the ancestor cap.
   */
  private final int     ratioParentId;
  /**
   * Fractions of the ancestor's width and height, each defaulting to 1.0; when both are 1.0 the
   * ancestor cap is skipped.
   */
  private final double  widthRatio;
  private final double  heightRatio;

  public AspectRatioImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle,
        0);

    // adjust is a bit set, so a value of 3 adjusts both width and height.
    this.adjustWidth = (a.getInt(R.styleable.AspectRatioImageView_adjust, 0) & ADJUST_WIDTH) == ADJUST_WIDTH;
    this.adjustHeight = (a.getInt(R.styleable.AspectRatioImageView_adjust, 0) & ADJUST_HEIGHT) == ADJUST_HEIGHT;
    this.ratioParentId = a.getResourceId(R.styleable.AspectRatioImageView_ratioParent, -1);
    this.widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
    this.heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);

    a.recycle();
  }

  /**
   * Main view measuring logic invoked by android framework
   *
   * @param widthMeasureSpec
   *            The width spec from the parent view
   * @param heightMeasureSpec
   *            The height spec from the parent view
   */
  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    final int horizontalPadding = getPaddingLeft() + getPaddingRight();
    final int verticalPadding = getPaddingTop() + getPaddingBottom();
    // Content size left once padding is removed from the spec sizes; it can go negative when
    // padding exceeds the spec size.
    double finalWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
    double finalHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;
    if (this.ratioParentId != -1 && (this.widthRatio != 1.0 || this.heightRatio != 1.0)) {
      // Walk up the hierarchy to the view whose size the ratios apply to
      ViewParent parent = getParent();
      while (parent instanceof View) {
        final View view = (View) parent;
        if (view.getId() == this.ratioParentId) {
          final ViewGroup.LayoutParams lps = view.getLayoutParams();
          if (lps != null) {
            final double ratioParentWidth;
            // Only a positive fixed layout size is used directly; MATCH_PARENT and WRAP_CONTENT
            // are negative constants, so they fall back to the measured size.
            if (lps.width > 0) {
              ratioParentWidth = lps.width * this.widthRatio - horizontalPadding;
            } else {
              ratioParentWidth = (view.getMeasuredWidth() * this.widthRatio) - horizontalPadding;
            }
            final double ratioParentHeight;
            if (lps.height > 0) {
              ratioParentHeight = lps.height * this.heightRatio - verticalPadding;
            } else {
              ratioParentHeight = (view.getMeasuredHeight() * this.heightRatio) - verticalPadding;
            }
            // Caps can only shrink the size, and a non-positive cap, such as an unmeasured
            // ancestor giving 0 * ratio - padding, is ignored.
            if (ratioParentHeight > 0 && finalHeight > ratioParentHeight) {
              finalHeight = ratioParentHeight;
            }
            if (ratioParentWidth > 0 && finalWidth > ratioParentWidth) {
              finalWidth = ratioParentWidth;
            }
          }
          // The walk stops at the first ancestor with a matching id, even when that ancestor has
          // no layout params.
          break;
        }
        parent = view.getParent();
      }
    }
    final Drawable drawable = getDrawable();
    // Without a drawable there is no ratio to keep, so default ImageView measuring applies.
    if (drawable == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    if (this.adjustWidth && this.adjustHeight) {
      final double natHeight = drawable.getIntrinsicHeight();
      final double natWidth = drawable.getIntrinsicWidth();
      if (natWidth <= 0 || natHeight <= 0) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        return;
      }
      // Picks the scale that fits the drawable inside both caps; e.g. a 200x100 drawable in
      // 300x300 content gives min(1.5, 3.0) = 1.5, so 300x150. abs keeps the factor positive when
      // the content size is negative.
      final double aspectRatio = Math.min(Math.abs(finalWidth / natWidth),
          Math.abs(finalHeight / natHeight));
      // Adding 0.5 before the int cast rounds to the nearest pixel, and padding is added back
      // because the spec covers the whole view.
      super.onMeasure(
          MeasureSpec.makeMeasureSpec(((int) (natWidth * aspectRatio + 0.5)) + horizontalPadding,
              MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(((int) (aspectRatio * natHeight + 0.5)) + verticalPadding,
              MeasureSpec.EXACTLY));
    } else if (this.adjustWidth) {
      final double natHeight = drawable.getIntrinsicHeight();
      final double natWidth = drawable.getIntrinsicWidth();
      if (natWidth <= 0) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        return;
      }
      // The width spec is passed through and the height follows the width; e.g. finalWidth 300
      // with a 200x100 drawable gives 150 plus vertical padding.
      super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
          ((int) (finalWidth * natHeight / natWidth + 0.5)) + verticalPadding, MeasureSpec.EXACTLY));
    } else if (this.adjustHeight) {
      final double natHeight = drawable.getIntrinsicHeight();
      final double natWidth = drawable.getIntrinsicWidth();
      // Only the intrinsic height is divided by here, so a drawable reporting -1 for no intrinsic
      // height falls back to default measuring.
      if (natHeight <= 0) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        return;
      }
      // The height spec is passed through and the width follows the height; e.g. finalHeight 100
      // with a 200x100 drawable gives 200 plus horizontal padding.
      super.onMeasure(MeasureSpec.makeMeasureSpec(
          ((int) ((natWidth * finalHeight / natHeight) + 0.5)) + horizontalPadding,
          MeasureSpec.EXACTLY), heightMeasureSpec);
    } else {
      // With no adjust bits set, the view measures like a plain ImageView.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
