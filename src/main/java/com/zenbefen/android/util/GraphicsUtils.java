/*
 * Color and bitmap helpers for theme rendering. Four sentinel ints name palette gradients:
 * Integer.MAX_VALUE is warm, Integer.MIN_VALUE is cold, MIN_VALUE+1 is cold reversed and
 * MAX_VALUE-1 is warm reversed. The resolve methods swap a sentinel for a color interpolated from
 * the BodyPalette arrays, or for the array itself, and the many alias methods forward to them. The
 * reorder and restore helpers convert ordinary colors between ARGB and RGBA while leaving
 * sentinels untouched. ShadowHelper tints a bitmap, pads it and blurs it with RenderScript, and
 * falls back to a BlurMaskFilter outline when RenderScript can't be used.
 */
package com.zenbefen.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.themes.palette.BodyPalette;

public class GraphicsUtils {

    /**
     * Scales the HSV value by 0.7 (e.g. V 1.0 becomes 0.7) and keeps hue and saturation;
     * HSVToColor(float[]) yields an opaque result, so any input alpha is lost.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Returns null when either size is zero or negative. A BitmapDrawable that holds a bitmap
     * returns that bitmap itself at its own size, ignoring width and height, so it is not a copy.
     * Any other drawable is rendered into a new ARGB_8888 bitmap after its bounds are set to the
     * full size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (width > 0 && height > 0) {
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }

    /**
     * Draws a blur in shadowColor that lies outside the bitmap's shape. Both the alpha mask and
     * the input bitmap are recycled before returning, so the caller gives up the input and must
     * use only the returned bitmap.
     */
    private static Bitmap createBlurredOutline(
            Bitmap bitmap, final float blurRadius, int shadowColor) {
        Bitmap result = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        final Bitmap mask = bitmap.extractAlpha();
        // OUTER keeps only the blur beyond the shape's edge and leaves the shape's interior free
        // of the mask pass.
        final BlurMaskFilter blurFilter = new BlurMaskFilter(
                blurRadius, BlurMaskFilter.Blur.OUTER);

        final Paint maskPaint = new Paint();
        maskPaint.setMaskFilter(blurFilter);
        maskPaint.setColor(shadowColor);

        Canvas canvas = new Canvas(result);

        // The alpha-only mask takes the paint color, so this pass produces the colored halo; the
        // source is then drawn on top with the same paint.
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.drawBitmap(bitmap, 0, 0, maskPaint);

        mask.recycle();
        bitmap.recycle();
        return result;
    }

    /**
     * Converts an ordinary ARGB color to RGBA but leaves the four gradient sentinels as they are,
     * so they still match isSpecialColor after the round trip.
     */
    static int reorderColorUnlessSpecial(int color) {
        if (color != Integer.MAX_VALUE && color != Integer.MIN_VALUE &&
                color != -2147483647 && color != 2147483646) {
            return reorderColorToRgba(color);
        }
        return color;
    }

    /**
     * Reverses reorderColorUnlessSpecial. Five fixed encoded values are mapped back to sentinels
     * or to a fixed ARGB color, sentinels pass through, and any other value is reordered from RGBA
     * to ARGB. The fixed values are checked first, so they never reach the reorder.
     */
    static int restoreSpecialColor(int color) {
        if (color == 0xFFFFFF7F) { //white
            color = Integer.MAX_VALUE;
        } else if (color == 0xFFFFFE7F) { //white
            color = 2147483646;
        } else if (color == 0x80) { //black
            color = Integer.MIN_VALUE;
        } else if (color == 0x180) { //black
            color = -2147483647;
        } else if (color == 0xFFFFFF19) { //white
            color = 0x19FFFFFF;
        } else if (color != Integer.MAX_VALUE && color != Integer.MIN_VALUE &&
                color != -2147483647 && color != 2147483646) {
            color = reorderColorToArgb(color);
        }
        return color;
    }

    /**
     * Resolves a sentinel to the color at position y within the range progress..max, using the
     * matching palette gradient. A non-sentinel color, or a palette without gradients, returns
     * defColor unchanged.
     */
    public static int resolveGradientColor(int progress, final int max, final float y,
                                           final int defColor, BodyPalette palette) {
        int color = defColor;
        if (palette.hasGradients()) {
            if (color == Integer.MAX_VALUE) {
                color = interpolateColor(progress, max, y, palette.getWarmColors());
            } else if (color == Integer.MIN_VALUE) {
                color = interpolateColor(progress, max, y, palette.getColdColors());
            } else if (color == -2147483647) {
                color = interpolateColor(progress, max, y, palette.getColdColorsReversed());
            } else if (color == 2147483646) {
                color = interpolateColor(progress, max, y, palette.getWarmColorsReversed());
            }
        }
        return color;
    }

    /**
     * Float twin of the overload above, with the same sentinel-to-gradient mapping.
     */
    public static int resolveGradientColor(float progress, final float max, final float y,
                                           final int defColor, BodyPalette palette) {
        int color = defColor;
        if (palette.hasGradients()) {
            if (color == Integer.MAX_VALUE) {
                color = interpolateColor(progress, max, y, palette.getWarmColors());
            } else if (color == Integer.MIN_VALUE) {
                color = interpolateColor(progress, max, y, palette.getColdColors());
            } else if (color == -2147483647) {
                color = interpolateColor(progress, max, y, palette.getColdColorsReversed());
            } else if (color == 2147483646) {
                color = interpolateColor(progress, max, y, palette.getWarmColorsReversed());
            }
        }
        return color;
    }

    /**
     * Returns the full gradient array for a sentinel. Otherwise it returns the color twice, giving
     * the two-stop array that LinearGradient needs even for a plain color.
     */
    public static int[] resolveColors(int color, BodyPalette palette) {
        if (palette.hasGradients()) {
            if (color == Integer.MAX_VALUE) {
                return palette.getWarmColors();
            } else if (color == Integer.MIN_VALUE) {
                return palette.getColdColors();
            } else if (color == -2147483647) {
                return palette.getColdColorsReversed();
            } else if (color == 2147483646) {
                return palette.getWarmColorsReversed();
            }
        }
        return new int[]{color, color};
    }

    /**
     * Shifts the range so it starts at zero; e.g. progress 10, max 40 and y 25 become a span of 30
     * with position 15.
     */
    private static int interpolateColor(int progress, final int max, final float y, final int[] colorSteps) {
        float yPos = Math.abs(y - progress);
        return pickGradientColor(Math.abs(max - progress), yPos, colorSteps, false);
    }

    private static int interpolateColor(float progress, final float max, final float y, final int[] colorSteps) {
        float yPos = Math.abs(y - progress);
        return pickGradientColor(Math.abs(max - progress), yPos, colorSteps, false);
    }

    /**
     * Maps position yPos in 0..max to a palette color by cutting the range into palette.length
     * equal sections. With useAlpha false the order is reversed: yPos 0 gives the last entry, and
     * yPos at or past max gives the first. Only the middle sections blend. The first section
     * returns the last color flat, and any section from palette.length-1 on returns the first.
     */
    private static int pickGradientColor(int max, float yPos, int[] palette, boolean useAlpha) {
        if (max < 0) {
            throw new IllegalArgumentException("size should be 0 or larger");
        }
        int palSize = palette.length;
        if (palSize < 2) {
            return palette[0];
        } else if (yPos <= 0) {
            if (useAlpha) {
                return palette[0];
            }
            return palette[palSize - 1];
        } else if (yPos >= max) {
            if (useAlpha) {
                return palette[palSize - 1];
            }
            return palette[0];
        }

        float sectionLength;

        //3 equally sized sections
        // | 0| 1| 2| 3| 4| 5| 6| 7| 8| 9|10|11|12|13|14|15|16|17|18|19|20|21|22|
        // |   palette[0]   |   palette[1]   |   palette[2]   |
        //
        sectionLength = max / (float) (palSize);

        if (sectionLength == 0) {
            if (useAlpha) {
                return palette[0];
            }
            return palette[palSize - 1];
        }

        // Section index; e.g. max 30 with 3 colors gives sectionLength 10, and yPos 15 then gives
        // colorPos 1.
        int colorPos = (int) Math.abs(yPos / sectionLength);

        if (colorPos == 0) {
            if (useAlpha) {
                return palette[0];
            }
            return palette[palSize - 1];
        } else if (colorPos >= (palette.length - 1)) {
            if (useAlpha) {
                return palette[palSize - 1];
            }
            return palette[0];
        }

        // Fraction of the way through the section: yPos 15 gives 5/10 = 0.5.
        float moduloFP = yPos % sectionLength;
        float rangeInColor = moduloFP / sectionLength;

        if (useAlpha) {
            return blendColors(palette[colorPos], palette[colorPos + 1], rangeInColor);
        }

        // Reversed indexing: with 3 colors and colorPos 1, pos is 2, so the result blends
        // palette[2] toward palette[1] by 0.5.
        int pos = palSize - colorPos;
        return blendColors(palette[pos], palette[(pos - 1)], rangeInColor);
    }

    /**
     * Float twin of the int pickGradientColor, following the same section and blending steps.
     */
    private static int pickGradientColor(float max, float yPos, int[] palette, boolean useAlpha) {
        if (Float.compare(max, 0f) < 0) {
            throw new IllegalArgumentException("size should be 0 or larger");
        }
        int palSize = palette.length;
        if (palSize < 2) {
            return palette[0];
        } else if (yPos <= 0) {
            if (useAlpha) {
                return palette[0];
            }
            return palette[palSize - 1];
        } else if (yPos >= max) {
            if (useAlpha) {
                return palette[palSize - 1];
            }
            return palette[0];
        }

        float sectionLength;

        //3 equally sized sections
        // | 0| 1| 2| 3| 4| 5| 6| 7| 8| 9|10|11|12|13|14|15|16|17|18|19|20|21|22|
        // |   palette[0]   |   palette[1]   |   palette[2]   |
        //
        sectionLength = max / (float) (palSize);

        if (sectionLength == 0) {
            if (useAlpha) {
                return palette[0];
            }
            return palette[palSize - 1];
        }

        int colorPos = (int) Math.abs(yPos / sectionLength);

        if (colorPos == 0) {
            if (useAlpha) {
                return palette[0];
            }
            return palette[palSize - 1];
        } else if (colorPos >= (palette.length - 1)) {
            if (useAlpha) {
                return palette[palSize - 1];
            }
            return palette[0];
        }

        float moduloFP = yPos % sectionLength;
        float rangeInColor = moduloFP / sectionLength;

        if (useAlpha) {
            return blendColors(palette[colorPos], palette[colorPos + 1], rangeInColor);
        }

        int pos = palSize - colorPos;
        return blendColors(palette[pos], palette[(pos - 1)], rangeInColor);
    }

    /**
     * Per-channel linear mix, truncated to int; e.g. red 255 and 0 at ratio 0.25 give 191. Alpha
     * from both inputs is dropped, so the result is opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
        float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
        float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Scales sourceBitmap to width x height and replaces its colors with an evenly spaced,
     * top-to-bottom gradient of gradientColors, keeping the source's shape.
     */
    public static Bitmap createGradientBitmap(Bitmap sourceBitmap, final int width, final int height, int[] gradientColors) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, 0, height, gradientColors, null, Shader.TileMode.CLAMP));
        // SRC_IN keeps the gradient only where pixels already exist and takes their alpha, so the
        // source must be drawn before the rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gradientBitmap);

        // draw background
        final Rect src = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        final Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(sourceBitmap, src, dst, null);

        // draw gradient
        canvas.drawRect(0, 0, width, height, paint);
        return gradientBitmap;
    }

    /**
     * Returns the first entry (startColor true) or the last entry of the gradient that a sentinel
     * names, without checking hasGradients. A null palette returns -1; a non-sentinel color, or a
     * sentinel whose array is null, comes back unchanged.
     */
    public static int getEdgeColor(BodyPalette palette, int color, boolean startColor) {
        if (palette == null) {
            return -1;
        }
        int retColor = color;
        if (retColor == Integer.MAX_VALUE) {
            int[] warmColors = palette.getWarmColors();
            if (warmColors != null) {
                retColor = warmColors[startColor ? 0 : warmColors.length - 1];
            }
        } else if (retColor == Integer.MIN_VALUE) {
            int[] coldColors = palette.getColdColors();
            if (coldColors != null) {
                retColor = coldColors[startColor ? 0 : coldColors.length - 1];
            }
        } else if (retColor == 2147483646) {
            int[] warmColors = palette.getWarmColorsReversed();
            if (warmColors != null) {
                retColor = warmColors[startColor ? 0 : warmColors.length - 1];
            }
        } else if (retColor == -2147483647) {
            int[] coldColors = palette.getColdColorsReversed();
            if (coldColors != null) {
                retColor = coldColors[startColor ? 0 : coldColors.length - 1];
            }
        }
        return retColor;
    }

    //--------------- palette colors under the names the widgets call them by ---------------
    // value lies between min and max; a sentinel color becomes the matching gradient color at
    // that place, any other color is returned as it is (see resolveGradientColor).

    public static int pickPaletteColor(int min, int max, int value, int color, BodyPalette palette) {
        // min fills the progress slot and value fills the y slot, so the position is value minus
        // min within a span of max minus min.
        return resolveGradientColor(min, max, value, color, palette);
    }

    public static int pickPaletteColor(int min, int max, float value, int color, BodyPalette palette) {
        return resolveGradientColor(min, max, value, color, palette);
    }

    public static int pickPaletteColor(float min, float max, float value, int color, BodyPalette palette) {
        return resolveGradientColor(min, max, value, color, palette);
    }

    public static int interpolatePaletteColor(int min, int max, float value, int color, BodyPalette palette) {
        return resolveGradientColor(min, max, value, color, palette);
    }

    public static int pickRangeColor(float min, float max, float value, int color, BodyPalette palette) {
        return resolveGradientColor(min, max, value, color, palette);
    }

    /**
     * The long value is cast to float, so very large values lose precision before the color
     * lookup.
     */
    public static int pickRangeColor(float min, float max, long value, int color, BodyPalette palette) {
        return resolveGradientColor(min, max, (float) value, color, palette);
    }

    public static int getFloatRangeColor(float min, float max, float value, int color, BodyPalette palette) {
        return resolveGradientColor(min, max, value, color, palette);
    }

    public static int getLongRangeColor(float min, float max, long value, int color, BodyPalette palette) {
        return resolveGradientColor(min, max, (float) value, color, palette);
    }

    /**
     * The first (startColor) or last color of a sentinel's gradient; see getEdgeColor.
     */
    public static int pickPaletteColor(BodyPalette palette, int color, boolean startColor) {
        return getEdgeColor(palette, color, startColor);
    }

    public static int getTileColor(BodyPalette palette, int color, boolean startColor) {
        return getEdgeColor(palette, color, startColor);
    }

    public static int pickGradientColor(BodyPalette palette, int color, boolean startColor) {
        return getEdgeColor(palette, color, startColor);
    }

    /**
     * All colors of a sentinel's gradient, or the color twice; see resolveColors.
     */
    public static int[] resolvePaletteColors(int color, BodyPalette palette) {
        return resolveColors(color, palette);
    }

    public static int[] getPaletteGradient(int color, BodyPalette palette) {
        return resolveColors(color, palette);
    }

    public static int[] getGradientColors(int color, BodyPalette palette) {
        return resolveColors(color, palette);
    }

    /**
     * True for exactly the four gradient sentinels.
     */
    public static boolean isGradientColor(int color) {
        return isSpecialColor(color);
    }

    // RGBA -> ARGB
    public static int reorderColorToArgb(int color) {
        // The unsigned shift keeps the red byte from sign-extending; e.g. RGBA 0x11223344 becomes
        // ARGB 0x44112233.
        return (color & 0xff) << 24 | (color >>> 24) << 16 | ((color >> 16) & 0xff) << 8 | ((color >> 8) & 0xff);
    }

    // ARGB -> RGBA
    public static int reorderColorToRgba(int color) {
        // Inverse of reorderColorToArgb: ARGB 0x44112233 becomes 0x11223344.
        return Color.red(color) << 24 | Color.green(color) << 16 | Color.blue(color) << 8 | Color.alpha(color);
    }

    public static boolean isSpecialColor(int color) {
        return color == Integer.MAX_VALUE
                || color == Integer.MIN_VALUE
                || color == -2147483647
                || color == 2147483646;
    }

    /**
     * Holds a Context for RenderScript. Once release clears it, both public make methods return
     * their input untouched. blurUnavailable remembers a failed RenderScript start, so later calls
     * go straight to the fallback.
     */
    public static class ShadowHelper {

        private boolean blurUnavailable = false;
        private Context context;

        public ShadowHelper(Context context) {
            this.context = context;
        }

        public void release() {
            if (context != null) {
                context = null;
            }
            // On API 23 and later, this frees every RenderScript context of the process, not just
            // this helper's.
            if (Build.VERSION.SDK_INT >= 23) {
                RenderScript.releaseAllContexts();
            }
        }

        public boolean isReleased() {
            return context == null;
        }

        /**
         * Returns origin when released, when blurRadius is zero or negative, or when memory runs
         * out. Otherwise it returns a new bitmap larger than origin by 2 x blurRadius in each
         * dimension.
         */
        public Bitmap makeShadowAndOffset(Bitmap origin, float blurRadius, int shadowColor) {
            if (context == null) {
                return origin;
            }

            if (blurRadius <= 0) {
                return origin;
            }

            try {
                return makeOffsetShadow(origin, blurRadius, shadowColor);
            } catch (OutOfMemoryError ex) {
                AppLogger.logError("ShadowHelper", "makeShadowAndOffset", ex);
                // A collection hint after the failed allocation; the caller still gets origin
                // back.
                System.gc();
            }
            return origin;
        }

        private Bitmap makeOffsetShadow(Bitmap origin, float blurRadius, int shadowColor) {
            // Padding gives the blur room to spread: a 100x40 origin with radius 10 gives 120x60,
            // with origin drawn from 10,10 to 110,50.
            Bitmap bitmap = Bitmap.createBitmap((int) (origin.getWidth() + 2 * blurRadius),
                    (int) (origin.getHeight() + 2 * blurRadius), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // The paint's SRC_IN color filter paints every visible pixel of origin in shadowColor
            // and keeps its alpha, giving a solid silhouette to blur.
            canvas.drawBitmap(origin, new Rect(0, 0, origin.getWidth(), origin.getHeight()),
                    new RectF(blurRadius, blurRadius, origin.getWidth() + blurRadius, origin.getHeight() + blurRadius),
                    createShadowPaint(shadowColor));

            // If the blur itself runs out of memory, makeShadow returns this padded silhouette
            // rather than origin.
            return makeShadow(bitmap, blurRadius, shadowColor);
        }

        /**
         * Boosts alpha before the mask-filter fallback. Below 120 it doubles (100 becomes 200);
         * otherwise it grows by half with a cap at 255, so 150 becomes 225 and 200 becomes 255.
         * createBlurredOutline recycles the bitmap passed in.
         */
        private Bitmap createFallbackShadow(Bitmap bitmap, float blurRadius, int shadowColor) {
            int alpha = Color.alpha(shadowColor);
            if (alpha < 120) {
                alpha *= 2;
            } else {
                alpha = Math.min(255, alpha * 3 / 2);
            }
            return createBlurredOutline(bitmap, blurRadius, Color.argb(
                    alpha,
                    Color.red(shadowColor),
                    Color.green(shadowColor),
                    Color.blue(shadowColor)));
        }

        /**
         * Same guards as makeShadowAndOffset, but blurs origin at its own size. In the fallback
         * path origin is recycled, so callers must keep using only the returned bitmap.
         */
        public Bitmap makeShadow(Bitmap origin, float blurRadius, int shadowColor) {
            if (context == null) {
                return origin;
            }

            if (blurRadius <= 0) {
                return origin;
            }

            try {
                return blurWithRenderScript(origin, blurRadius, shadowColor);
            } catch (OutOfMemoryError ex) {
                AppLogger.logError("ShadowHelper", "makeShadow", ex);
                System.gc();
            }
            return origin;
        }

        private Bitmap blurWithRenderScript(Bitmap originBitmap, float blurRadius, int shadowColor) {
            if (blurRadius <= 0) {
                return originBitmap;
            }

            // ScriptIntrinsicBlur accepts radii only up to 25, so larger radii go to the fallback.
            if (blurRadius > 25 || blurUnavailable) {
                return createFallbackShadow(originBitmap, blurRadius, shadowColor);
            }

            RenderScript rs;
            try {
                // A creation failure of any kind sets blurUnavailable, so this helper never
                // retries RenderScript.
                rs = RenderScript.create(context);
            } catch (Throwable renderScriptError) {
                AppLogger.logError("ShadowHelper", "innerMakeShadow", renderScriptError);
                blurUnavailable = true;
                return createFallbackShadow(originBitmap, blurRadius, shadowColor);
            }

            Bitmap blurredBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            // U8_4 matches the four 8-bit channels of ARGB_8888, the format of both bitmaps here.
            Allocation input = Allocation.createFromBitmap(rs, originBitmap);
            Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);

            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blurScript.setInput(input);
            blurScript.setRadius(blurRadius);
            blurScript.forEach(output);
            // Copies the result back before the allocations and the context are destroyed below.
            output.copyTo(blurredBitmap);

            blurScript.destroy();
            input.destroy();
            output.destroy();
            rs.destroy();

            return blurredBitmap;
        }

        /**
         * Builds an anti-aliased paint whose SRC_IN filter replaces the drawn pixels' color with
         * shadowColor.
         */
        private Paint createShadowPaint(int shadowColor) {
            Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN);
            shadowPaint.setColorFilter(filter);
            return shadowPaint;
        }

    }

}
