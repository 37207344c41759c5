/*
 * Checks the card screens that the card tab opens: the QR screen draws the share link and saves
 * the QR and the card as PNG files, the visitor screen totals visits to the link, and the preview
 * shows the card it is given. Each test logs in through CardTab, which resets the event bus and
 * puts fields on the server card. It then opens the home and follows the screen started by a tap
 * with CardTab.next. Saved files are found through the path in the latest toast.
 */
package com.tx.saleapp.view.sonview.card;

import static com.tx.saleapp.view.sonview.card.CardTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.entity.Personalentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.CardRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScreensTest {

    /** The picture in the PNG file the toast names. */
    private static Bitmap savedPng(String prefix) throws Exception {
        // The save toast is the prefix followed by the file path, so the path is whatever follows
        // the prefix.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(prefix));
        byte[] file = Files.readAllBytes(Paths.get(toast.substring(prefix.length())));
        // A PNG file starts with 0x89 followed by "PNG", so bytes 1 to 3 read "PNG"; ISO-8859-1
        // maps each byte to one character.
        assertEquals("PNG", new String(file, 1, 3, "ISO-8859-1"));
        return BitmapFactory.decodeByteArray(file, 0, file.length);
    }

    @Test
    public void qrOfTheShareLinkIsDrawnAndQrAndCardAreSavedAsPng() throws Exception {
        CardRoutes.Card card = CardTab.login("13900000303", "赵六");
        // Fields put on the server card before the home opens are part of the card answer the tab
        // loads.
        card.user.put("jobTitle", "经理");
        card.user.put("firmName", "星海贸易");
        MainActivity main = CardTab.open("赵六").get();
        main.findViewById(R.id.generateqr).performClick();
        CardQRActivity qr = CardTab.next(main, CardQRActivity.class);
        // Job title and company are joined with "·"; the next step shows that without a title only
        // the company is shown.
        assertEquals("经理·星海贸易", text(qr, R.id.positions));
        // Without a job title, the line is the company alone.
        Intent noTitle = new Intent(main, CardQRActivity.class).putExtra("personal",
                new Gson().fromJson("{info:{user:{companyName:'星海贸易'}}}", Personalentity.class));
        assertEquals("星海贸易", text(Robolectric.buildActivity(CardQRActivity.class, noTitle).setup().get(), R.id.positions));
        assertEquals(View.GONE, qr.findViewById(R.id.ly2).getVisibility());
        ImageView image = (ImageView) qr.findViewById(R.id.image_qr);
        // The QR image is set asynchronously, so the test waits for a bitmap before reading its
        // pixels.
        TestServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The QR bitmap is read as 800×800, matching the 800-pixel width of the saved QR file
        // below.
        int[] pixels = new int[800 * 800];
        ((BitmapDrawable) image.getDrawable()).getBitmap().getPixels(pixels, 0, 800, 0, 0, 800, 800);
        // ZXing decodes the drawn code, and its text must equal the card share URL of the
        // logged-in user.
        assertEquals(TestServer.get().store.shareUrl("card", SharedUtil.getString("userID")), new QRCodeReader().decode(
                new BinaryBitmap(new GlobalHistogramBinarizer(new RGBLuminanceSource(800, 800, pixels)))).getText());

        qr.findViewById(R.id.nextstep).performClick();
        assertEquals(800, savedPng("个人微站二维码保存至").getWidth());
        qr.findViewById(R.id.savacard).performClick();
        // The saved card has the width of the materialcard view, so the file is a picture of that
        // view.
        assertEquals(qr.findViewById(R.id.materialcard).getWidth(), savedPng("名片保存至").getWidth());
    }

    @Test
    public void visitorsOfTheLinkWithTotalsAndCommunicateCopiesTheName() throws Exception {
        CardTab.login("13900000304", "孙七");
        CardVisitorActivity none = Robolectric.buildActivity(CardVisitorActivity.class).setup().get();
        TestServer.waitFor(() -> text(none, R.id.tv_no_date).equals("暂无访客"));
        String link = TestServer.get().store.shareUrl("card", SharedUtil.getString("userID"));
        // Three visits from two unionIDs: ua stays 40 and then 5 seconds, and ub stays 20. This
        // gives 2 visitors, 3 clicks and 65 seconds, shown as "约1分5秒".
        for (String visit : new String[]{"&unionID=ua&nickName=Ming&seconds=40", "&unionID=ub&nickName=Hong&seconds=20", "&unionID=ua&nickName=Ming&seconds=5"}) {
            new URL(link + visit).openStream().close();
        }
        MainActivity main = CardTab.open("孙七").get();
        main.findViewById(R.id.visitordata).performClick();
        CardVisitorActivity screen = CardTab.next(main, CardVisitorActivity.class);
        TestServer.waitFor(() -> text(screen, R.id.visitornumber).equals("2"));
        assertEquals("3", text(screen, R.id.onclicknumber));
        assertEquals("约1分5秒", text(screen, R.id.visitortime));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rlvisitor);
        // Laying the list out binds its view holders, so positions 0 and 1 can be read.
        list.layout(0, 0, 480, 800);
        // The latest visitor first.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ming", ((TextView) first.findViewById(R.id.weixinname)).getText().toString());
        // Ming's row adds up both visits, 40 + 5 = 45 seconds, and comes first because ua made the
        // latest visit.
        assertEquals("45秒", ((TextView) first.findViewById(R.id.times)).getText().toString());
        assertEquals("Hong", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.weixinname)).getText().toString());

        first.findViewById(R.id.communicate).performClick();
        // In the communicate dialog, gotost copies the visitor's name to the clipboard and shows
        // the download toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.gotost).performClick();
        assertEquals("Ming", screen.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("哟，赶紧下载安装这个APP吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsTheCardItIsGiven() throws Exception {
        CardRoutes.Card card = CardTab.login("13900000308", "吴十");
        card.user.put("wechart", "wu_ten");
        card.user.put("jobTitle", "店长");
        card.meta.put("school", "浙江大学");
        card.meta.put("education", "本科");
        MainActivity main = CardTab.open("吴十").get();
        // 预览名片: the card's share page shows this card.
        main.findViewById(R.id.lookcard).performClick();
        // 预览名片 starts a screen with a "url" extra; fetching that URL returns the share page
        // rendered from the server card.
        try (InputStream in = new URL(shadowOf(main).getNextStartedActivity().getStringExtra("url")).openStream()) {
            String page = new String(in.readAllBytes(), "UTF-8");
            assertTrue(page, page.contains("<p>吴十</p><p>店长</p>"));
        }
        // The card as the tab hands it to its screens.
        main.findViewById(R.id.generateqr).performClick();
        PreviewcardActivity screen = CardTab.next(main, PreviewcardActivity.class);
        assertEquals("13900000308", text(screen, R.id.phonenumber));
        assertEquals("wu_ten", text(screen, R.id.weixin));
        // ly4 is hidden for this card.
        assertEquals(View.GONE, screen.findViewById(R.id.ly4).getVisibility());
        // School, major and education joined; a missing part shows as nothing, as on the tab.
        assertEquals("浙江大学  本科", text(screen, R.id.school));
    }
}
