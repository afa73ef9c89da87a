package com.google.android.material.internal;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

final class w_2 {
    static final int n;// default hyphenation frequency
    private CharSequence a;// text
    private final TextPaint b;// paint
    private final int c;// width
    private int d;// start
    private int e;// end
    private Layout.Alignment f;// alignment
    private int g;// max lines
    private TextUtils.TruncateAt m;// ellipsize
    private float h;// line spacing add
    private float i;// line spacing multiplier
    private int j;// hyphenation frequency
    private boolean k;// include pad
    private boolean l;// right to left

    private static boolean o;// reflection ready
    private static Constructor p;// hidden StaticLayout constructor
    private static Object q;// text direction heuristic

    static {
        // 1 on API 23 and later, 0 below; these match Layout.HYPHENATION_FREQUENCY_NORMAL and
        // HYPHENATION_FREQUENCY_NONE.
        n = Build.VERSION.SDK_INT >= 23? 1: 0;
    }

    private w_2(CharSequence text, TextPaint textPaint, int width) {
        this.h = 0.0f;
        this.i = 1.0f;
        this.j = n;
        this.k = true;
        this.m = null;
        this.a = text;
        this.b = textPaint;
        this.c = width;
        this.d = 0;
        // End defaults to the whole text. a() lowers it if ellipsizing shortens the text.
        this.e = text.length();
        this.f = Layout.Alignment.ALIGN_NORMAL;
        this.g = Integer.MAX_VALUE;
    }

    // looks up the hidden StaticLayout constructor once
    private void b() throws a_2 {
        // p and q are static, so the lookup runs once per process. q keeps the direction of
        // whichever builder got here first.
        if(!o) {
            try {
                TextDirectionHeuristic textDirectionHeuristic;
                boolean useRtl = this.l && Build.VERSION.SDK_INT >= 23;

                if (useRtl) {
                    textDirectionHeuristic = TextDirectionHeuristics.RTL;
                } else {
                    textDirectionHeuristic = TextDirectionHeuristics.LTR;
                }

                q = textDirectionHeuristic;

                // Thirteen-argument constructor: text, start, end, paint, width, alignment,
                // direction, spacing mult, spacing add, include pad, ellipsize, ellipsized width,
                // max lines.
                p = StaticLayout.class.getDeclaredConstructor(CharSequence.class,
                        Integer.TYPE, Integer.TYPE, TextPaint.class, Integer.TYPE,  Layout.Alignment.class,
                        TextDirectionHeuristic.class, Float.TYPE, Float.TYPE, Boolean.TYPE,
                        TextUtils.TruncateAt.class, Integer.TYPE, Integer.TYPE);

                p.setAccessible(true);
                o = true;
            } catch (Exception exc) {
                throw new a_2(exc);
            }
        }

        return;
    }

    public static w_2 c(CharSequence text, TextPaint textPaint, int width) {
        return new w_2(text, textPaint, width);
    }

    public StaticLayout a() throws a_2 {
        // Null text is stored back as an empty string, so a later call sees the same value.
        if (this.a == null) {
            this.a = "";
        }
        CharSequence text = this.a;

        // Negative widths are clamped to 0 before measuring or ellipsizing.
        int maxWidth = Math.max(0, this.c);

        if(this.g == 1) {
            text = TextUtils.ellipsize(text, this.b, maxWidth, this.m);
        }

        // Ellipsizing can shorten the text, so end must be clamped. For example, 20 chars cut to 8
        // gives end 8, not 20.
        this.e = Math.min(text.length(), this.e);

        if(Build.VERSION.SDK_INT >= 23) {
            // This overwrites f for the rest of this builder's life, not just this call.
            if(this.l && this.g == 1) {
                this.f = Layout.Alignment.ALIGN_OPPOSITE;
            }

            StaticLayout.Builder slb =
                    StaticLayout.Builder.obtain(text, this.d, this.e, this.b, maxWidth);

            slb.setAlignment(this.f);
            slb.setIncludePad(this.k);
            slb.setTextDirection(this.l? TextDirectionHeuristics.RTL: TextDirectionHeuristics.LTR);

            TextUtils.TruncateAt ellipsize = this.m;

            if(ellipsize != null) {
                slb.setEllipsize(ellipsize);
            }

            slb.setMaxLines(this.g);

            float spacingAdd = this.h;

            // Only non-default values are passed; 0 add and 1.0 mult are left to the builder's
            // defaults.
            if(spacingAdd != 0.0f || this.i != 1.0f) {
                slb.setLineSpacing(spacingAdd, this.i);
            }

            // Hyphenation is applied only when more than one line is allowed.
            if(this.g > 1) {
                slb.setHyphenationFrequency(this.j);
            }

            return slb.build();
        } else {
            // Must run first; p and q are read just below.
            b();

            try {
                // This path always passes spacing 1.0 and 0.0 and no ellipsize, so h, i and m have
                // no effect here.
                return (StaticLayout) ((Constructor) androidx.core.util.Preconditions.checkNotNull(p)).newInstance(text,
                        this.d, this.e, this.b, maxWidth, this.f,
                        androidx.core.util.Preconditions.checkNotNull(q), 1.0f, 0.0f, this.k, null,
                        maxWidth, this.g);
            } catch (Exception exc) {
                // Reflective failures, including a null p or q, surface as a_2.
                throw new a_2(exc);
            }
        }
    }

    public w_2 d(Layout.Alignment alignment) {
        this.f = alignment;
        return this;
    }

    public w_2 e(TextUtils.TruncateAt truncateAt) {
        this.m = truncateAt;
        return this;
    }

    public w_2 f(int hyphenationFrequency) {
        this.j = hyphenationFrequency;
        return this;
    }

    public w_2 g(boolean includePad) {
        this.k = includePad;
        return this;
    }

    public w_2 h(boolean rtl) {
        this.l = rtl;
        return this;
    }

    public w_2 i(float add, float mult) {
        this.h = add;
        this.i = mult;
        return this;
    }

    public w_2 j(int maxLines) {
        this.g = maxLines;
        return this;
    }

    static class a_2 extends Exception {
        a_2(Throwable cause) {
            super("Error thrown initializing StaticLayout " + cause.getMessage(), cause);
        }
    }
}
