package com.tx.saleapp.view.sonview.card.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.tx.saleapp.view.sonview.card.CardTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import stubserver.CardRoutes;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardEditTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    private static void type(android.app.Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void basicInfoWithHeadImageIsSavedAndShownOnTheCard() throws Exception {
        CardRoutes.Card card = CardTab.login("13900000306", "钱九");
        ActivityController<MainActivity> home = CardTab.open("钱九");
        MainActivity main = home.get();
        main.findViewById(R.id.myedit).performClick();
        MyinformationeditActivity edit = CardTab.next(main, MyinformationeditActivity.class);
        home.pause().stop();
        assertEquals("钱九", ((EditText) edit.findViewById(R.id.myname)).getText().toString());
        type(edit, R.id.myname, "钱久久");
        type(edit, R.id.firmName, "云帆科技");
        type(edit, R.id.position, "销售总监");
        type(edit, R.id.phone, "13900000306");
        type(edit, R.id.weixin, "qjj_wx");
        type(edit, R.id.email, "qjj@example.com");
        type(edit, R.id.address, "上海市浦东新区");
        edit.findViewById(R.id.imagemyheard).performClick();
        CardTab.pickImage(edit, 0xFF3366CC);
        assertNotNull(edit.imageurl);
        // The uploaded head image is served back, cut to 200 x 200.
        try (InputStream in = new URL(edit.imageurl).openStream()) {
            assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
        }
        edit.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(edit::isFinishing);
        assertEquals("qjj@example.com", card.user.get("email"));
        // No WeChat QR picture was chosen: sent, and kept, as "x".
        assertEquals("x", card.user.get("qrCode"));

        home.restart().resume();
        TestServer.waitFor(() -> text(main, R.id.text1name).equals("钱久久"));
        assertEquals("销售总监", text(main, R.id.positions));
        assertEquals("云帆科技", text(main, R.id.textcompany));
        assertEquals("13900000306", text(main, R.id.phonenumber));
        assertEquals("上海市浦东新区", text(main, R.id.companysaddress));
        assertEquals(edit.imageurl, SharedUtil.getString("headimgurl"));
    }

    @Test
    public void profileEnterpriseAndProductAreSavedAndShownOnTheCard() throws Exception {
        CardRoutes.Card card = CardTab.login("13900000307", "孙琪");
        card.product.add(Store.row("img", TestServer.get().store.image("999999"), "describe", "旧款茶具"));
        ActivityController<MainActivity> home = CardTab.open("孙琪");
        MainActivity main = home.get();
        home.pause().stop();

        main.findViewById(R.id.myinformationedit).performClick();
        PersonalprofileActivity profile = CardTab.next(main, PersonalprofileActivity.class);
        type(profile, R.id.hometown, "杭州");
        type(profile, R.id.school, "复旦大学");
        type(profile, R.id.major, "市场营销");
        type(profile, R.id.education, "本科");
        type(profile, R.id.personalprofile, "十年销售经验");
        profile.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(profile::isFinishing);
        // The hobby left empty is sent, and kept, as "x".
        assertEquals("x", card.meta.get("hobby"));

        main.findViewById(R.id.myenterpriseedit).performClick();
        MyenterpriseActivity company = CardTab.next(main, MyenterpriseActivity.class);
        type(company, R.id.companyname, "琪琪茶业");
        type(company, R.id.companyphone, "0571-88886666");
        type(company, R.id.companyaddress, "杭州市西湖区");
        type(company, R.id.companyprofile, "专注茶具二十年");
        type(company, R.id.companyofficialwebsite, "http://tea.example");
        company.findViewById(R.id.imagemyheard).performClick();
        CardTab.pickImage(company, 0xFF2E7D32);
        company.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(company::isFinishing);
        assertEquals(company.imageurl, card.meta.get("companySource"));

        main.findViewById(R.id.shoppingadit).performClick();
        ProductmallActivity product = CardTab.next(main, ProductmallActivity.class);
        product.findViewById(R.id.imagecommodity).performClick();
        CardTab.pickImage(product, 0xFFF57C00);
        type(product, R.id.commodity, "新款茶具");
        product.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(product::isFinishing);

        home.restart().resume();
        TestServer.waitFor(() -> text(main, R.id.commoditytext).equals("新款茶具"));
        assertEquals("十年销售经验", text(main, R.id.personalprofile));
        assertEquals("杭州", text(main, R.id.hometown));
        assertEquals("复旦大学 市场营销 本科", text(main, R.id.school));
        assertEquals("琪琪茶业", text(main, R.id.companyname));
        assertEquals("0571-88886666", text(main, R.id.companyphone));
        assertEquals("专注茶具二十年", text(main, R.id.companyprofile));
        assertEquals("杭州市西湖区", text(main, R.id.companyaddress));
        assertEquals(2, card.product.size());
    }

    @Test
    public void badEmailOrPhoneAndProductWithoutPictureOrTextAreRefused() throws Exception {
        CardRoutes.Card card = CardTab.login("13900000309", "郑十");
        MainActivity main = CardTab.open("郑十").get();
        main.findViewById(R.id.myedit).performClick();
        MyinformationeditActivity edit = CardTab.next(main, MyinformationeditActivity.class);
        type(edit, R.id.email, "zheng@");
        edit.findViewById(R.id.preservation).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.email, "");
        type(edit, R.id.phone, "12900000309");
        edit.findViewById(R.id.preservation).performClick();
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        main.findViewById(R.id.shoppingadit).performClick();
        ProductmallActivity product = CardTab.next(main, ProductmallActivity.class);
        type(product, R.id.commodity, "新款");
        product.findViewById(R.id.preservation).performClick();
        assertEquals("请上传产品图片", ShadowToast.getTextOfLatestToast());
        product.findViewById(R.id.imagecommodity).performClick();
        CardTab.pickImage(product, 0xFFF57C00);
        type(product, R.id.commodity, "");
        product.findViewById(R.id.preservation).performClick();
        assertEquals("请编辑产品描述", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> true);
        assertEquals(1, card.user.size());
        assertEquals(0, card.product.size());
    }
}
