package com.tx.saleapp.view.sonview.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;

import stubserver.CardRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardQRActivityTest {

    /** The path in the toast names a PNG file; returns its picture. */
    private static Bitmap savedPng(String toast, String prefix) throws Exception {
        assertTrue(toast, toast.startsWith(prefix));
        String path = toast.substring(prefix.length());
        try (InputStream in = new FileInputStream(path)) {
            byte[] head = new byte[4];
            in.read(head);
            assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        }
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void qrOfTheShareLinkIsDrawnAndQrAndCardAreSavedAsPng() throws Exception {
        TestServer.get();
        CardRoutes.Card card = CardTab.login("13900000303", "赵六");
        card.user.put("jobTitle", "经理");
        card.user.put("firmName", "星海贸易");
        card.user.put("email", "zhao@example.com");
        MainActivity main = CardTab.open("赵六").get();
        main.findViewById(R.id.generateqr).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CardQRActivity qr = Robolectric.buildActivity(CardQRActivity.class, intent).setup().get();
        assertEquals("经理·星海贸易", ((TextView) qr.findViewById(R.id.positions)).getText().toString());
        // Empty rows are hidden.
        assertEquals(View.GONE, qr.findViewById(R.id.ly2).getVisibility());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.ly3).getVisibility());

        ImageView image = (ImageView) qr.findViewById(R.id.image_qr);
        TestServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(TestServer.get().store.shareUrl("card", SharedUtil.getString("userID")), link);

        qr.findViewById(R.id.nextstep).performClick();
        assertEquals(800, savedPng(ShadowToast.getTextOfLatestToast(), "个人微站二维码保存至").getWidth());
        qr.findViewById(R.id.savacard).performClick();
        View materialcard = qr.findViewById(R.id.materialcard);
        assertEquals(materialcard.getWidth(), savedPng(ShadowToast.getTextOfLatestToast(), "名片保存至").getWidth());
    }

    @Test
    public void withoutTheCardNothingIsDrawnAndSavingTheQrFails() {
        CardQRActivity qr = Robolectric.buildActivity(CardQRActivity.class).setup().get();
        qr.findViewById(R.id.nextstep).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }
}
