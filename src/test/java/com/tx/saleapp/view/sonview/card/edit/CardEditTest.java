/*
 * Checks the card editors: basic info with a head image, the personal profile, the enterprise with
 * its logo, and the product. Each edit is saved to the server card and shown on the card tab once
 * the home comes back. Each test logs in, opens the home, stops it while an editor started from
 * the tab is on top, and restarts it after saving to make it reload. The checks also cover
 * validation toasts, fields that are kept when left unchanged, and an emptied address.
 */
package com.tx.saleapp.view.sonview.card.edit;

import static com.tx.saleapp.view.sonview.card.CardTab.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.tx.saleapp.view.sonview.card.CardTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.CardRoutes;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardEditTest {

    /**
     * Sets the text directly, with no key events, so input filters or listeners triggered by
     * typing are not exercised.
     */
    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void basicInfoWithHeadImageIsSavedAndShownOnTheCard() throws Exception {
        CardRoutes.Card card = CardTab.login("13900000306", "钱九");
        ActivityController<MainActivity> home = CardTab.open("钱九");
        MainActivity main = home.get();
        main.findViewById(R.id.myedit).performClick();
        MyinformationeditActivity edit = CardTab.next(main, MyinformationeditActivity.class);
        // Stopping the home while the editor is on top, and restarting it later, plays the user
        // returning to the tab, which makes it show the saved card.
        home.pause().stop();
        type(edit, R.id.myname, "钱久久");
        type(edit, R.id.firmName, "云帆科技");
        type(edit, R.id.position, "销售总监");
        type(edit, R.id.address, "西湖路1号");
        type(edit, R.id.email, "qjj@");
        edit.findViewById(R.id.preservation).performClick();
        // An address without a domain blocks the save with this toast, and the editor stays open.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.email, "qjj@example.com");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) edit.findViewById(R.id.email)).getInputType());
        edit.findViewById(R.id.imagemyheard).performClick();
        // pickImage uploads the picture; the editor keeps the uploaded address in imageurl, which
        // is checked after the save.
        CardTab.pickImage(edit, 0xFF3366CC);
        edit.findViewById(R.id.preservation).performClick();
        // The editor finishes only after a successful save, so finishing marks the end of the
        // save.
        TestServer.waitFor(edit::isFinishing);

        home.restart().resume();
        TestServer.waitFor(() -> text(main, R.id.text1name).equals("钱久久"));
        assertEquals("销售总监", text(main, R.id.positions));
        assertEquals("云帆科技", text(main, R.id.textcompany));
        assertEquals("西湖路1号", text(main, R.id.companysaddress));
        // The saved head image URL is also written to SharedUtil under "headimgurl".
        assertEquals(edit.imageurl, SharedUtil.getString("headimgurl"));

        // Emptied, the address is sent as "x" and shows its hint again; the head image is kept.
        main.findViewById(R.id.myedit).performClick();
        MyinformationeditActivity again = CardTab.next(main, MyinformationeditActivity.class);
        home.pause().stop();
        type(again, R.id.address, "");
        type(again, R.id.position, "销售经理");
        again.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(again::isFinishing);
        home.restart().resume();
        TestServer.waitFor(() -> text(main, R.id.positions).equals("销售经理"));
        assertEquals("请编辑个人地址", text(main, R.id.companysaddress));
        // The second save sends no new picture, yet the server card keeps the first upload's URL.
        assertEquals(edit.imageurl, card.user.get("headImgUrl"));
    }

    @Test
    public void profileEnterpriseAndProductAreSavedAndShownOnTheCard() throws Exception {
        CardRoutes.Card card = CardTab.login("13900000307", "孙琪");
        // The product list already holds an older product; after the save the tab must show the
        // new description.
        card.product.add(Store.row("img", TestServer.get().store.image("999999"), "describe", "旧款茶具"));
        ActivityController<MainActivity> home = CardTab.open("孙琪");
        MainActivity main = home.get();
        // The home is stopped once here and restarted only after all three editors have saved.
        home.pause().stop();

        main.findViewById(R.id.myinformationedit).performClick();
        PersonalprofileActivity profile = CardTab.next(main, PersonalprofileActivity.class);
        type(profile, R.id.school, "复旦大学");
        type(profile, R.id.major, "市场营销");
        type(profile, R.id.education, "本科");
        profile.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(profile::isFinishing);

        main.findViewById(R.id.myenterpriseedit).performClick();
        MyenterpriseActivity company = CardTab.next(main, MyenterpriseActivity.class);
        type(company, R.id.companyname, "琪琪茶业");
        company.findViewById(R.id.imagemyheard).performClick();
        CardTab.pickImage(company, 0xFF2E7D32);
        company.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(company::isFinishing);
        assertEquals(company.imageurl, card.meta.get("companySource"));

        main.findViewById(R.id.shoppingadit).performClick();
        ProductmallActivity product = CardTab.next(main, ProductmallActivity.class);
        type(product, R.id.commodity, "新款茶具");
        product.findViewById(R.id.preservation).performClick();
        // With a description but no picture, the save is refused with the picture toast.
        assertEquals("请上传产品图片", ShadowToast.getTextOfLatestToast());
        product.findViewById(R.id.imagecommodity).performClick();
        CardTab.pickImage(product, 0xFFF57C00);
        type(product, R.id.commodity, "");
        product.findViewById(R.id.preservation).performClick();
        // With a picture but an empty description, the description toast is shown.
        assertEquals("请编辑产品描述", ShadowToast.getTextOfLatestToast());
        type(product, R.id.commodity, "新款茶具");
        product.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(product::isFinishing);

        home.restart().resume();
        TestServer.waitFor(() -> text(main, R.id.commoditytext).equals("新款茶具"));
        // On the tab, school, major and education are joined with single spaces.
        assertEquals("复旦大学 市场营销 本科", text(main, R.id.school));
        assertEquals("琪琪茶业", text(main, R.id.companyname));

        // Saved again with only its text changed, the logo is kept.
        main.findViewById(R.id.myenterpriseedit).performClick();
        MyenterpriseActivity again = CardTab.next(main, MyenterpriseActivity.class);
        type(again, R.id.companyname, "琪琪茶行");
        again.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(again::isFinishing);
        // Saving the enterprise again with only the name changed leaves companySource as the first
        // logo upload.
        assertEquals(company.imageurl, card.meta.get("companySource"));
    }
}
