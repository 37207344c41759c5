// Stand-in for the kareluo imaging library (me.kareluo.imaging.core.util.IMGUtils): the bitmap
// decoding helper the app uses.
package me.kareluo.imaging.core.util;

public class IMGUtils {

    /** The largest power of two not above rawSampleSize (at least 1), as BitmapFactory uses. */
    public static int inSampleSize(int rawSampleSize) {
        int sampleSize = 1;
        while (sampleSize * 2 <= rawSampleSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
