// Stand-in for AwesomeQRCode (com.github.sumimakito.awesomeqr.AwesomeQRCode): draws the QR code of
// the text with zxing, size x size pixels, dark modules in colorDark (drawn dotScale of a module
// wide) on colorLight, inside a margin. The artistic options (background picture, auto colour,
// binarizing, rounded dots, logo) are taken and not drawn.
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class AwesomeQRCode {

    public static Bitmap create(String contents, int size, int margin, float dotScale,
                                int colorDark, int colorLight, Bitmap backgroundImage,
                                boolean whiteMargin, boolean autoColor, boolean binarize,
                                int binarizeThreshold, boolean roundedDots, Bitmap logoImage,
                                int logoMargin, int logoCornerRadius, float logoScale)
            throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 0);
        // Width and height 0: one matrix cell per module.
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 0, 0, hints);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(whiteMargin ? Color.WHITE : colorLight);
        // Without anti-aliasing, neighbouring modules meet on whole pixels with no seam between.
        Paint paint = new Paint();
        paint.setColor(colorLight);
        float inner = size - 2f * margin;
        canvas.drawRect(margin, margin, margin + inner, margin + inner, paint);

        int modules = matrix.getWidth();
        float cell = inner / modules;
        float dot = cell * dotScale;
        float inset = (cell - dot) / 2;
        paint.setColor(colorDark);
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                if (matrix.get(x, y)) {
                    float left = margin + x * cell + inset;
                    float top = margin + y * cell + inset;
                    canvas.drawRect(left, top, left + dot, top + dot, paint);
                }
            }
        }
        return bitmap;
    }
}
