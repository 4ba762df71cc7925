/*
 * The constructor resolves the font once through the shared cache. Both span callbacks then apply
 * it to the paint, so measuring and drawing use the same typeface and widths match the drawn text.
 */
package com.velralia.custom;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Span that draws its text in a font file from assets/fonts/. Each file is loaded once.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String fontName) {
        // The lookup and the put happen under one lock, so concurrent constructors can't load the
        // same file twice or corrupt the HashMap.
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(fontName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontName);
                sTypefaces.put(fontName, typeface);
            }
            mTypeface = typeface;
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
        // Subpixel positioning is added to the flags already on the paint rather than replacing
        // them.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        updateMeasureState(tp);
    }
}
