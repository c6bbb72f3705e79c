package com.tutk.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a code from a picture file (an album image), on the calling thread.
 */
public final class QrImageDecoder {

    /**
     * Told the text of the code, or that the picture holds none.
     */
    public interface DecodeCallback {
        void onDecoded(String text);

        void onFailed();
    }

    private QrImageDecoder() {
    }

    /**
     * On each normal return the callback is called exactly once, on the calling thread.
     */
    public static void decode(String path, DecodeCallback callback) {
        // Large photos are read scaled down to about 1000 pixels on the longer side.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Integer division, and the decoder rounds the factor down to a power of two. For example,
        // 3000 px gives 3, used as 2, so 1500 px; anything under 2000 px stays full size. An
        // unreadable file still gives 1, and the second decode returns null.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1000);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            callback.onFailed();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Four bytes per pixel; for example, 1500 × 1000 takes about 6 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // A slower, more thorough search, acceptable for a single still picture.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            callback.onFailed();
            return;
        }
        callback.onDecoded(result.getText());
    }
}
