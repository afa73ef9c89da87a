package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Class for all kinds of util stuffs.
 */
public abstract class WidgetUtil {

  private static final String TAG = "WidgetUtil";

  /**
   * Returns a new blurred bitmap at scale times the source's width and height, and leaves the
   * source unchanged. For example, a 400x200 source at scale 0.25 gives a 100x50 result.
   */
  public static Bitmap blurBitmap(Context context, Bitmap bmp, float scale, float radius) {
    Log.d(TAG, String.format(
        "Begin blurring bitmap %s, original width = %d, original height = %d.",
        bmp, bmp.getWidth(), bmp.getHeight()));
    // Blur a scaled copy of the bitmap
    int width = Math.round(bmp.getWidth() * scale);
    // Each side is rounded separately, so at scale 0.25 a 2x2 source becomes 1x1. A side that
    // rounds to 0 makes createScaledBitmap reject the size.
    int height = Math.round(bmp.getHeight() * scale);
    Bitmap inBitmap = Bitmap.createScaledBitmap(bmp, width, height, false);
    Bitmap outBitmap = Bitmap.createBitmap(width, height, inBitmap.getConfig());

    // The RenderScript context owns the allocations and the script. Destroying it releases all of
    // them, so it must come after the result is copied out.
    RenderScript rs = RenderScript.create(context);
    // Allocate memory for Renderscript to work with
    final Allocation input = Allocation.createFromBitmap(rs, inBitmap);
    // The output takes the input's type, so the blur writes pixels of the same size and format.
    final Allocation output = Allocation.createTyped(rs, input.getType());
    final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, input.getElement());

    script.setInput(input);
    script.setRadius(radius);
    script.forEach(output);

    // This copy must come before rs.destroy(), because the allocations can't be read once the
    // context is gone.
    output.copyTo(outBitmap);
    rs.destroy();
    Log.d(TAG, String.format(
        "End blurring bitmap %s, original width = %d, original height = %d.",
        inBitmap, width, height));

    return outBitmap;
  }

  /**
   * Tints the drawable white when enabled and half-transparent white when disabled.
   */
  public static Drawable tintWhite(Context context, int resId, int drawableResId) {
    return tintDrawable(context, resId, drawableResId, 0, android.R.color.white);
  }

  public static Drawable tintForeground(Context context, int resId, int drawableResId) {
    return tintDrawable(context, resId, drawableResId, android.R.attr.colorForeground, 0);
  }

  /**
   * The tint list resource wins if it is non-zero, then the theme attribute, then the color
   * resource. mutate() keeps the tint from reaching other users of the same drawable resource.
   */
  private static Drawable tintDrawable(
      final Context context, final int tintResId,
      final int drawableResId, final int attrResId, final int colorResId) {
    Drawable drawable = context.getResources().getDrawable(drawableResId).mutate();
    Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
    DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);

    ColorStateList colorList;
    if (tintResId != 0) {
      colorList = ContextCompat.getColorStateList(context, tintResId);
    } else {
      int color;
      if (attrResId != 0) {
        TypedArray ta = context.obtainStyledAttributes(new int[] { attrResId });
        // If the theme doesn't define the attribute, the color falls back to 0, which is fully
        // transparent.
        color = ta.getColor(0, 0);
        ta.recycle();
      } else {
        color = ContextCompat.getColor(context, colorResId);
      }

      // Disabled state uses the same color at half alpha
      final int[] colors = { color, ColorUtils.setAlphaComponent(color, 128) };
      // Order matters, because ColorStateList uses the first entry whose states match.
      final int[][] states = { { android.R.attr.state_enabled }, { -android.R.attr.state_enabled } };
      colorList = new ColorStateList(states, colors);
    }

    DrawableCompat.setTintList(wrappedDrawable, colorList);

    return wrappedDrawable;
  }

}
