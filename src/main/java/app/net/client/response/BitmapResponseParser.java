/*
 * Decodes a response body into a Bitmap, optionally bounded by maxWidth and maxHeight. When both
 * limits are zero it decodes at full size in the configured pixel format. Otherwise it reads the
 * image bounds, asks computeTargetSize for the target width and height, decodes with a
 * power-of-two sample size from findBestSampleSize, and scales down any result still larger than
 * the target.
 */
package app.net.client.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class BitmapResponseParser implements ResponseParser<Bitmap> {
    /**
     * Zero means no limit on that axis; both zero means decode at full size.
     */
    public int maxWidth;
    public int maxHeight;

    public Bitmap.Config config;

    public ImageView.ScaleType scaleType;

    public BitmapResponseParser(int maxWidth, int maxHeight) {
        config = Bitmap.Config.ARGB_8888;
        scaleType = ImageView.ScaleType.CENTER_INSIDE;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap parse(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null) {
            // The whole body is read into memory once so the bytes can be decoded more than once.
            byte[] data = body.bytes();

            Bitmap bitmap;
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            if (maxWidth == 0 && maxHeight == 0) {
                // The pixel format is applied only on this full-size path.
                decodeOptions.inPreferredConfig = config;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            } else {
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                int actualWidth = decodeOptions.outWidth;
                int actualHeight = decodeOptions.outHeight;

                int desiredWidth = BitmapResponseParser.computeTargetSize(this.maxWidth, this.maxHeight, actualWidth, actualHeight, this.scaleType);
                // The same helper with the axes swapped gives the height.
                int desiredHeight = BitmapResponseParser.computeTargetSize(this.maxHeight, this.maxWidth, actualHeight, actualWidth, this.scaleType);

                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inSampleSize = BitmapResponseParser.findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);

                Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                // tempBitmap is null when the bytes can't be decoded, and null is then returned.
                if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
                    bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                    tempBitmap.recycle();
                } else {
                    bitmap = tempBitmap;
                }
            }

            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Uses the smaller axis ratio, so the sampled image stays at least as big as the target on
     * both axes. Example: 1000x800 to 300x200 gives ratios 3.33 and 4, so min 3.33; n goes 1 to 2
     * and stops because 4 > 3.33, so the sample size is 2.
     */
    private static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        double wr = (double) actualWidth / (double) desiredWidth;
        double hr = (double) actualHeight / (double) desiredHeight;
        double ratio = Math.min(wr, hr);

        float n;
        for (n = 1.0F; (double) (n * 2.0F) <= ratio; ) {
            n *= 2.0F;
        }

        return (int) n;
    }

    /**
     * Returns the target length for the dst axis. FIT_XY uses the limit as is. A zero limit scales
     * the source by the other axis's ratio. CENTER_CROP grows dst to cover the box, and other
     * types shrink it to fit. Example: a 1000x500 image in a 400x400 box gives 400x200 with
     * CENTER_INSIDE and 800x400 with CENTER_CROP.
     */
    public static int computeTargetSize(int dst, int dstAnother, int src, int srcAother, ImageView.ScaleType scaleType) {
        if (dst == 0 && dstAnother == 0) {
            return src;
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            if (dst == 0) {
                return src;
            } else {
                return dst;
            }
        } else if (dst == 0) {
            // Example: maxHeight 250 on a 1000x500 image gives width 1000*250/500 = 500.
            double ratio = (double) dstAnother / (double) srcAother;
            return (int) ((double) src * ratio);
        } else if (dstAnother == 0) {
            return dst;
        } else {
            double ratio = (double) srcAother / (double) src;
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                if ((double) dst * ratio < (double) dstAnother) {
                    dst = (int) ((double) dstAnother / ratio);
                }
            } else if ((double) dst * ratio > (double) dstAnother) {
                dst = (int) ((double) dstAnother / ratio);
            }

            return dst;
        }
    }
}
