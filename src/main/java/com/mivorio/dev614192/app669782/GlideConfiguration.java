/*
 * Configures Glide through its module hook so decoded images prefer 32-bit ARGB_8888 pixels.
 */
package com.mivorio.dev614192.app669782;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
  @Override
  public final void applyOptions(Context context, GlideBuilder builder) {
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  /**
   * Left empty, so Glide keeps its default component registrations.
   */
  @Override
  public void registerComponents(Context context, Glide glide) {
  }
}
