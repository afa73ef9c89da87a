/*
 * Builds a StaticLayout from text, paint and width through chained setters. On API 23 and up
 * build() uses the platform StaticLayout.Builder; below that it calls a hidden 13-argument
 * StaticLayout constructor found by reflection and cached in static fields shared by every
 * builder. obtain() creates a builder with defaults, the setters change its fields, and build()
 * ellipsizes single-line text, clamps the end index and produces the layout. build() writes back
 * end and, for single-line RTL text, alignment, so a second build() on the same builder starts
 * from those changed values. Reflective failures reach the caller as
 * StaticLayoutBuilderCompatException.
 */
package com.google.android.material.internal;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

final class StaticLayoutBuilderCompat {
    static final int DEFAULT_HYPHENATION_FREQUENCY;
    private CharSequence source;
    private final TextPaint paint;
    private final int width;
    private int start;
    private int end;
    private Layout.Alignment alignment;
    private int maxLines;
    private TextUtils.TruncateAt ellipsize;
    private float lineSpacingAdd;
    private float lineSpacingMultiplier;
    private int hyphenationFrequency;
    private boolean includePad;
    private boolean isRtl;

    private static boolean initialized;
    private static Constructor constructor;
    private static Object textDirection;

    static {
        // Chosen once per process from the API level: 1 on API 23 and up, 0 below. build() hands
        // it to the platform builder only when maxLines is above 1.
        DEFAULT_HYPHENATION_FREQUENCY = Build.VERSION.SDK_INT >= 23? 1: 0;
    }

    private StaticLayoutBuilderCompat(CharSequence text, TextPaint textPaint, int width) {
        this.lineSpacingAdd = 0.0f;
        this.lineSpacingMultiplier = 1.0f;
        this.hyphenationFrequency = DEFAULT_HYPHENATION_FREQUENCY;
        this.includePad = true;
        this.ellipsize = null;
        this.source = text;
        this.paint = textPaint;
        this.width = width;
        this.start = 0;
        // End defaults to the whole text. build() lowers it if ellipsizing shortens the text.
        this.end = text.length();
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.maxLines = Integer.MAX_VALUE;
    }

    // looks up the hidden StaticLayout constructor once
    private void createConstructorWithReflection() throws StaticLayoutBuilderCompatException {
        // constructor and textDirection are static, so the lookup runs once per process.
        // textDirection keeps the direction of whichever builder got here first.
        if(!initialized) {
            try {
                TextDirectionHeuristic textDirectionHeuristic;
                boolean useRtl = this.isRtl && Build.VERSION.SDK_INT >= 23;

                if (useRtl) {
                    textDirectionHeuristic = TextDirectionHeuristics.RTL;
                } else {
                    textDirectionHeuristic = TextDirectionHeuristics.LTR;
                }

                textDirection = textDirectionHeuristic;

                // The parameter order here is text, start, end, paint, width, alignment,
                // direction, spacing multiplier, spacing add, includePad, ellipsize, ellipsized
                // width, maxLines. The newInstance() call in build() must pass its arguments in
                // exactly this order.
                constructor = StaticLayout.class.getDeclaredConstructor(CharSequence.class,
                        Integer.TYPE, Integer.TYPE, TextPaint.class, Integer.TYPE,  Layout.Alignment.class,
                        TextDirectionHeuristic.class, Float.TYPE, Float.TYPE, Boolean.TYPE,
                        TextUtils.TruncateAt.class, Integer.TYPE, Integer.TYPE);

                constructor.setAccessible(true);
                // Set only after the lookup succeeds, so a failed lookup throws and is tried again
                // on the next build().
                initialized = true;
            } catch (Exception exc) {
                throw new StaticLayoutBuilderCompatException(exc);
            }
        }

        return;
    }

    public static StaticLayoutBuilderCompat obtain(CharSequence text, TextPaint textPaint, int width) {
        return new StaticLayoutBuilderCompat(text, textPaint, width);
    }

    public StaticLayout build() throws StaticLayoutBuilderCompatException {
        if (this.source == null) {
            this.source = "";
        }
        CharSequence text = this.source;

        // A negative width is clamped to 0, so -5 becomes 0 and the layout has no room to wrap.
        int maxWidth = Math.max(0, this.width);

        // Single-line text is shortened to fit maxWidth before layout, using the ellipsize mode
        // set on this builder.
        if(this.maxLines == 1) {
            text = TextUtils.ellipsize(text, this.paint, maxWidth, this.ellipsize);
        }

        // Keeps end inside the possibly shorter text. For example, an 11-character text ellipsized
        // to 6 characters turns end 11 into 6, and the field keeps 6 afterwards.
        this.end = Math.min(text.length(), this.end);

        if(Build.VERSION.SDK_INT >= 23) {
            // This overwrites alignment for the rest of this builder's life, not just this call.
            if(this.isRtl && this.maxLines == 1) {
                this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
            }

            StaticLayout.Builder slb =
                    StaticLayout.Builder.obtain(text, this.start, this.end, this.paint, maxWidth);

            slb.setAlignment(this.alignment);
            slb.setIncludePad(this.includePad);
            // Direction comes straight from isRtl on this path, without the static textDirection
            // cached by the reflective path.
            slb.setTextDirection(this.isRtl? TextDirectionHeuristics.RTL: TextDirectionHeuristics.LTR);

            TextUtils.TruncateAt ellipsize = this.ellipsize;

            if(ellipsize != null) {
                slb.setEllipsize(ellipsize);
            }

            slb.setMaxLines(this.maxLines);

            float spacingAdd = this.lineSpacingAdd;

            // Spacing is passed only when it differs from the defaults of 0 added and 1.0
            // multiplier.
            if(spacingAdd != 0.0f || this.lineSpacingMultiplier != 1.0f) {
                slb.setLineSpacing(spacingAdd, this.lineSpacingMultiplier);
            }

            // Hyphenation applies only to multi-line layouts. Single-line text was already
            // ellipsized above.
            if(this.maxLines > 1) {
                slb.setHyphenationFrequency(this.hyphenationFrequency);
            }

            return slb.build();
        } else {
            // Must run first; constructor and textDirection are read just below.
            createConstructorWithReflection();

            try {
                // This path always passes spacing 1.0 and 0.0 and no ellipsize, so the line spacing
                // and ellipsize have no effect here.
                return (StaticLayout) androidx.core.util.Preconditions.checkNotNull(constructor).newInstance(text,
                        this.start, this.end, this.paint, maxWidth, this.alignment,
                        androidx.core.util.Preconditions.checkNotNull(textDirection), 1.0f, 0.0f, this.includePad, null,
                        maxWidth, this.maxLines);
            } catch (Exception exc) {
                // Reflective failures, including a null constructor or textDirection, surface as
                // StaticLayoutBuilderCompatException.
                throw new StaticLayoutBuilderCompatException(exc);
            }
        }
    }

    public StaticLayoutBuilderCompat setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public StaticLayoutBuilderCompat setEllipsize(TextUtils.TruncateAt truncateAt) {
        this.ellipsize = truncateAt;
        return this;
    }

    public StaticLayoutBuilderCompat setHyphenationFrequency(int hyphenationFrequency) {
        this.hyphenationFrequency = hyphenationFrequency;
        return this;
    }

    public StaticLayoutBuilderCompat setIncludePad(boolean includePad) {
        this.includePad = includePad;
        return this;
    }

    public StaticLayoutBuilderCompat setIsRtl(boolean rtl) {
        this.isRtl = rtl;
        return this;
    }

    public StaticLayoutBuilderCompat setLineSpacing(float add, float mult) {
        this.lineSpacingAdd = add;
        this.lineSpacingMultiplier = mult;
        return this;
    }

    public StaticLayoutBuilderCompat setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    static class StaticLayoutBuilderCompatException extends Exception {
        StaticLayoutBuilderCompatException(Throwable cause) {
            // The message appends the cause's message, and the cause is kept for the stack trace.
            super("Error thrown initializing StaticLayout " + cause.getMessage(), cause);
        }
    }
}
