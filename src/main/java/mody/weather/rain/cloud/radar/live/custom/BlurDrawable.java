package mody.weather.rain.cloud.radar.live.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a blurred copy of a bitmap over its bounds (the bitmap's own size while no bounds are
 * set). The blurred pixels replace what the canvas held there, so the drawable can be drawn into a
 * canvas over the very bitmap it blurs. The blur is three box passes, a close match of a Gaussian
 * whose spread is the radius in pixels, run on a copy scaled down so that each pass stays small.
 */
public class BlurDrawable extends Drawable {

    /**
     * Size used by toBitmap for a drawable without an intrinsic size, such as a GradientDrawable.
     */
    private static final int DEFAULT_SIZE = 128;
    /**
     * Largest box radius blurred at full scale; a larger radius blurs a scaled-down copy.
     */
    private static final int MAX_PASS_RADIUS = 8;

    private final Bitmap source;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float radius;
    private Bitmap blurred;
    private float blurredRadius = -1F;

    public BlurDrawable(Bitmap source) {
        this.source = source;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Draws the drawable into a new mutable bitmap of its intrinsic size, or DEFAULT_SIZE square
     * where it has none. The drawable's bounds are left as they were.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    /**
     * Spread of the blur in pixels of the source bitmap; 0 draws the bitmap as it is.
     */
    public void setRadius(float radius) {
        this.radius = Math.max(0F, radius);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (source == null || source.isRecycled()) {
            return;
        }
        Rect bounds = getBounds();
        Rect target = bounds.isEmpty() ? new Rect(0, 0, source.getWidth(), source.getHeight()) : bounds;
        canvas.drawBitmap(getBlurred(), null, target, paint);
    }

    private Bitmap getBlurred() {
        if (radius < 1F) {
            return source;
        }
        if (blurred == null || blurredRadius != radius) {
            blurred = blur(source, radius);
            blurredRadius = radius;
        }
        return blurred;
    }

    private static Bitmap blur(Bitmap source, float radius) {
        int scale = Math.max(1, (int) Math.ceil(radius / MAX_PASS_RADIUS));
        int width = Math.max(1, source.getWidth() / scale);
        int height = Math.max(1, source.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int passRadius = Math.max(1, Math.round(radius / scale));

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // Channels are blurred premultiplied, so transparent pixels lend no color to their
        // neighbours.
        int[][] channels = new int[4][width * height];
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            channels[0][i] = a;
            channels[1][i] = ((pixels[i] >> 16) & 0xFF) * a / 255;
            channels[2][i] = ((pixels[i] >> 8) & 0xFF) * a / 255;
            channels[3][i] = (pixels[i] & 0xFF) * a / 255;
        }
        int[] buffer = new int[width * height];
        for (int[] channel : channels) {
            for (int pass = 0; pass < 3; pass++) {
                boxBlurRows(channel, buffer, width, height, passRadius);
                boxBlurColumns(buffer, channel, width, height, passRadius);
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int a = channels[0][i];
            int r = a == 0 ? 0 : Math.min(255, channels[1][i] * 255 / a);
            int g = a == 0 ? 0 : Math.min(255, channels[2][i] * 255 / a);
            int b = a == 0 ? 0 : Math.min(255, channels[3][i] * 255 / a);
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        if (small != source) {
            small.recycle();
        }
        return result;
    }

    /**
     * Averages each pixel with r pixels on either side in its row; pixels past an edge count as
     * the edge pixel.
     */
    private static void boxBlurRows(int[] in, int[] out, int width, int height, int r) {
        int window = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int sum = 0;
            for (int i = -r; i <= r; i++) {
                sum += in[row + clamp(i, width)];
            }
            for (int x = 0; x < width; x++) {
                out[row + x] = sum / window;
                sum += in[row + clamp(x + r + 1, width)] - in[row + clamp(x - r, width)];
            }
        }
    }

    private static void boxBlurColumns(int[] in, int[] out, int width, int height, int r) {
        int window = 2 * r + 1;
        for (int x = 0; x < width; x++) {
            int sum = 0;
            for (int i = -r; i <= r; i++) {
                sum += in[clamp(i, height) * width + x];
            }
            for (int y = 0; y < height; y++) {
                out[y * width + x] = sum / window;
                sum += in[clamp(y + r + 1, height) * width + x] - in[clamp(y - r, height) * width + x];
            }
        }
    }

    private static int clamp(int index, int size) {
        return index < 0 ? 0 : (index >= size ? size - 1 : index);
    }

    @Override
    public int getIntrinsicWidth() {
        return source == null ? -1 : source.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return source == null ? -1 : source.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
