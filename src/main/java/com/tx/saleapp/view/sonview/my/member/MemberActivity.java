/*
 * Runs the membership purchase. Checking a plan stores price and Month and reveals the payment
 * area, and confirm opens purchasedialog, whose OK button starts addPreTradingRecord. That method
 * registers a trade number with the server. getprepayid then builds and signs a WeChat
 * unified-order XML request, logs the request and reply through addWxapiLog, and hands a signed
 * PayReq to the WeChat app. When the activity resumes, dealOrder reports the stored out_trade_no,
 * and on success memberCharge checks the purchase and opens the success or failure screen.
 */
package com.tx.saleapp.view.sonview.my.member;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.saleapp.AppContext;
import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiConstant;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Codeentity;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.entity.Playentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.XmlUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.weight.GlideRoundTransform;
import com.tx.saleapp.wxapi.WXEntryActivity;

import java.util.Comparator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MemberActivity extends AppCompatActivity {
    private TextView membertext;
    /**
     * Set to true when addPreTradingRecord starts, so repeated taps are ignored. Every failure
     * branch of the request chain clears it, and so does every onResume. After a successful
     * hand-off to WeChat it stays true until the activity resumes.
     */
    boolean fals = false;
    private IWXAPI api;
    private LinearLayout paymently;
    private TextView memberprice, memberprices;
    private int Month;
    /**
     * Stays at its default 0.0 until a plan is checked. memberCharge also reads it as the amount
     * for the success screen.
     */
    private double price;
    /**
     * alertDialog is shown once in onCreate; purchasedialog is built once and shown again on every
     * confirm tap.
     */
    private AlertDialog alertDialog, purchasedialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);




        if (Build.VERSION.SDK_INT >= 23) {
            // dark status bar icons on a light background
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MemberActivity.this, BillActivity.class));

            }
        });
        findViewById(R.id.exchangecode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MemberActivity.this, ExchangecodeActivity.class));

            }
        });

        membertext = findViewById(R.id.membertext);
        membertext.setText("\u795e\u5668\u53f7\uff1a" + SharedUtil.getString("artifact"));


        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // purchasedialog is assigned later in onCreate, but this runs only on a click
                // after onCreate has finished, so it is already set.
                purchasedialog.show();
            }
        });
        paymently = findViewById(R.id.paymently);
        memberprice = findViewById(R.id.memberprice);
        memberprices = findViewById(R.id.memberprices);

        RadioGroup rg = findViewById(R.id.rg);
        // picking a plan sets the price and the membership length in months
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Once any plan is chosen the payment area stays visible; nothing here hides it
                // again.
                paymently.setVisibility(View.VISIBLE);

                // Each case sets the shown price text and the charged price separately. For
                // example, membervip2 shows "299" and sets price 299.0 and Month 12, so the text
                // and the number must be changed together.
                switch (checkedId) {
                    case R.id.membervip1:
                        memberprice.setText("0.01");
                        memberprices.setText("\u5df2\u4f18\u60e0\uffe559.99");
                        price = 0.01;
                        Month = 1;
                        break;
                    case R.id.membervip2:
                        memberprice.setText("299");
                        memberprices.setText("\u5df2\u4f18\u60e0\uffe5529");
                        price = 299.0;
                        Month = 12;

                        break;
                    case R.id.membervip3:
                        memberprice.setText("199");
                        memberprices.setText("\u5df2\u4f18\u60e0\uffe5215");
                        price = 199.0;
                        Month = 6;

                        break;
                    case R.id.membervip4:
                        memberprice.setText("60");
                        memberprices.setText("\u5df2\u4f18\u60e0\uffe50");
                        price = 60.0;
                        Month = 1;

                        break;
                    // An unknown id leaves price and Month from the previous choice.
                    default:
                        break;
                }
            }
        });

        // Inflated with no parent and shown right away on every creation of this activity; nothing
        // here dismisses it.
        View seedview = LayoutInflater.from(this).inflate(R.layout.dialog_seed, null);
        alertDialog = new AlertDialog.Builder(this)
                .setView(seedview)
                .create();
        alertDialog.show();


        // payment confirmation dialog
        purchasedialog = new AlertDialog.Builder(this)
                .setTitle("\u786e\u5b9a\u652f\u4ed8")
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the request chain starts.
                        purchasedialog.dismiss();
                        // price + "" turns 299.0 into "299.0", the string that getprepayid later
                        // parses back into a fee.
                        addPreTradingRecord(price + "");


                    }
                })
                .create();


        ImageView memberheard = findViewById(R.id.memberheard);

        // A missing avatar URL and the value "x" are both skipped, so the view keeps its layout
        // image.
        if (SharedUtil.getString("headimgurl")!=null &&!SharedUtil.getString("headimgurl").equals("x")){
            Glide.with(this).load(SharedUtil.getString("headimgurl"))
                    .transform( new CenterCrop(this), new GlideRoundTransform(this, 5))
                    .into(memberheard);
        }


    }


    /**
     * Runs after onCreate and again on returning from the WeChat app. Clearing fals and calling
     * dealOrder here is what finishes a payment round.
     */
    @Override
    public void onResume() {
        super.onResume();
        fals = false;


        dealOrder();
    }

    /**
     * Records the pending trade on the server, then requests a WeChat prepay order.
     */

    private void addPreTradingRecord(String amount) {

        // Ignores the call while an earlier purchase chain is still in progress.
        if (fals) {
            return;
        }
        fals = true;

        String out_trade_no;


        long d = System.currentTimeMillis() / 1000;

        // The trade number is the current Unix time in seconds followed by four random characters;
        // for example, seconds 1000 and "aB3x" give "1000aB3x".
        out_trade_no = d + getRandomString(4);

        Log.d("printwei", getClass().getSimpleName() + ">>>>-----\u652f\u4ed8\u8ba2\u5355\u53f7-------->" + out_trade_no);
        // Saved before the server call, so dealOrder on the next onResume reports it even if this
        // request then fails.
        SharedUtil.putString("out_trade_no", out_trade_no);
        // The same amount string is sent as both amount arguments, together with the fixed "WX"
        // and "APP" values.
        ApiRetrofit.getInstance().getApiService()
                .addPreTradingRecord(SharedUtil.getString("userID"), out_trade_no, amount, amount, "WX", "APP")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        fals = false;

                    }

                    @Override
                    public void onNext(Codeentity codeentity) {
                        System.out.println(codeentity);
                        // A code of 200 means the record was accepted; only then is the prepay
                        // order requested, with the same trade number.
                        if (codeentity.getCode() == 200) {
                            getprepayid(out_trade_no, amount);


                        } else {
                            Toast.makeText(AppContext.getContext(), codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                            fals = false;
                        }


                    }
                });

    }

    /**
     * Random string of letters and digits of the given length.
     */
    public static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // The alphabet has 62 characters, so nextInt(62) yields an index from 0 to 61 and
            // every character can be drawn.
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }


    /**
     * Builds, signs and posts the unified-order request. It then parses the XML reply into a
     * Playentity and, on success, continues with logging and the WeChat hand-off.
     */
    public void getprepayid(String out_trade_no, String amount) {
        // total_fee is in cents, without the decimal part
        Double aDouble = Double.parseDouble(amount);
        // Converts yuan to whole cents by cutting at the dot. "299.0" becomes 29900.0, then
        // "29900.0", then "29900"; "0.01" becomes 1.0, then "1".
        String am = aDouble * 100 + "";
        String am1 = am.substring(0, am.indexOf("."));
        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + am1);

        // An 18-character random nonce; the same value comes back in the reply and is reused in
        // the PayReq.
        String noncestr = getRandomString(18);

        // parameters sorted by key for signing
        Map<String, String> maps = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });


        maps.put("appid", "YOUR_WX_APP_ID");
        maps.put("mch_id", "YOUR_MCH_ID");
        maps.put("nonce_str", noncestr);
        maps.put("body", "\u9500\u51a0\u795e\u5668\u5145\u503c");
        maps.put("out_trade_no", out_trade_no);
        maps.put("total_fee", am1);
        // getlocalip returns null when there is no Wi-Fi address, and that null is then stored as
        // this value.
        maps.put("spbill_create_ip", getlocalip(AppContext.getContext()));
        maps.put("notify_url", "https://pay.example/WxpayAPI/example/notify.php");
        maps.put("trade_type", "APP");

        // The signature is computed before "sign" is added, so it covers only the nine parameters
        // above.
        String sign = SignForInster.signForInspirys(maps);

        maps.put("sign", sign);

        // A JSON copy of the signed parameters, kept for the addWxapiLog call below.
        String jsonBodyto = new Gson().toJson(maps);


        Log.d("printwei", getClass().getSimpleName() + ">>>>-----\u8c03\u7528\u7edf\u4e00\u4e0b\u5355\u63a5\u53e3\u4e0a\u4f20\u7684xml-------->" + XmlUtil.mapToXml(maps));
        // The body is the same sorted map, including sign, serialized as XML.
        RequestBody jsonB = RequestBody.create(MediaType.parse("application/xml"), XmlUtil.mapToXml(maps));
        ApiRetrofit.getInstance().getApiService()
                .getprepayid(ApiConstant.PAY_URL, jsonB)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        fals = false;


                    }

                    @Override
                    public void onNext(String s) {
                        Gson gson2 = new Gson();
                        // The XML reply is turned into a map and then, through JSON, into
                        // Playentity, so Playentity's fields must match the reply's tag names.
                        String json2 = gson2.toJson(XmlUtil.doXMLParse(s));

                        Playentity playentity = gson2.fromJson(json2, Playentity.class);
                        // Putting the constant first means a missing result_code just goes to the
                        // else branch and clears fals.
                        if ("SUCCESS".equals(playentity.getResult_code())) {
                            Log.d("printwei", getClass().getSimpleName() + ">>>>-----\u8c03\u7528\u7edf\u4e00\u4e0b\u5355\u63a5\u53e3\u4e0a\u4f20\u7684\u53c2\u6570\u8f6cjson-------->" + jsonBodyto);
                            Log.d("printwei", getClass().getSimpleName() + ">>>>-----\u83b7\u53d6\u5230\u9884\u652f\u4ed8\u8ba2\u5355-------->" + json2);
                            // The request JSON and the reply JSON are logged on the server before
                            // the app tries to open WeChat.
                            ApiRetrofit.getInstance().getApiService()
                                    .addWxapiLog(SharedUtil.getString("userID"), jsonBodyto, json2)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Codeentity>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            System.out.println(e);
                fals = false;

                                        }

                                        @Override
                                        public void onNext(Codeentity codeentity) {
                                            System.out.println(codeentity);
                                            if (codeentity.getCode() == 200) {
                                                // The timestamp is in seconds; the same string goes
                                                // into both the signed map and req.timeStamp.
                                                String stebstr = System.currentTimeMillis() / 1000 + "";
                                                Map<String, String> map = new TreeMap<String, String>(new Comparator<String>() {
                                                    public int compare(String obj1, String obj2) {
                                                        return obj1.compareTo(obj2);
                                                    }
                                                });


                                                // Registering the app id before isWXAppInstalled and
                                                // sendReq is the order the WeChat SDK expects.
                                                api = WXAPIFactory.createWXAPI(AppContext.getContext(), WXEntryActivity.WX_APP_ID, true);
                                                api.registerApp(WXEntryActivity.WX_APP_ID);
                                                if (api.isWXAppInstalled()) {
                                                    map.put("appid", playentity.getAppid());
                                                    map.put("partnerid", playentity.getMch_id());
                                                    map.put("noncestr", playentity.getNonce_str());
                                                    map.put("timestamp", stebstr);
                                                    map.put("prepayid", playentity.getPrepay_id());
                                                    map.put("package", "Sign=WXPay");


                                                    // The second signature covers these six keys in
                                                    // sorted order. The PayReq fields below must carry
                                                    // exactly the same values, or the signature will not
                                                    // match them.
                                                    String sign = SignForInster.signForInspirys(map);
                                                    PayReq req = new PayReq();
                                                    req.appId = playentity.getAppid();
                                                    req.partnerId = playentity.getMch_id();
                                                    req.prepayId = playentity.getPrepay_id();
                                                    req.nonceStr = playentity.getNonce_str();
                                                    req.timeStamp = stebstr;
                                                    req.packageValue = "Sign=WXPay";
                                                    req.sign = sign;
                                                    // This hands control to the WeChat app; the outcome
                                                    // is learned only through dealOrder on the next
                                                    // onResume.
                                                    api.sendReq(req);

                                                } else {
                                                    // On this branch fals is not cleared here; it stays
                                                    // true until the next onResume.
                                                    Toast.makeText(AppContext.getContext(), "\u60a8\u8fd8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();

                                                }

                                            } else {
                                                Toast.makeText(AppContext.getContext(), codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                fals = false;


                                            }


                                        }
                                    });
                        } else {
                            fals = false;
                        }


                    }
                });

    }






    /**
     * IPv4 address of the device on the current Wi-Fi connection, or null if none.
     */
    public static String getlocalip(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The int holds the address with its lowest byte first.
        int ipAddress = wifiInfo.getIpAddress();
        // An address of 0 means there is no Wi-Fi address, and the method returns null.
        if (ipAddress == 0) return null;
        // Reads the bytes from the lowest upward; for example, 0x0100A8C0 gives 192.168.0.1.
        return ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff));
    }


    /**
     * Reports the pending order to the server after returning from payment.
     */
    public void dealOrder() {

        // A null trade number means there is nothing pending, so no request is sent.
        if (SharedUtil.getString("out_trade_no") == null) {
            Log.d("print", getClass().getSimpleName() + ">>>>----\u652f\u4ed8\u56de\u8c03\u5df2\u7ecf\u4e0a\u4f20--------->");

        } else {
            ApiRetrofit.getInstance().getApiService()
                    .dealOrder(SharedUtil.getString("userID"), SharedUtil.getString("out_trade_no"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Codeentity>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error the trade number stays stored, so the next onResume reports
                            // it again.
                            System.out.println(e);

                        }

                        @Override
                        public void onNext(Codeentity codeentity) {
                            System.out.println(codeentity);
                            Log.d("print", getClass().getSimpleName() + ">>>>------\u56de\u8c03------->" + codeentity);
                            // Cleared before the code is checked, so a trade is reported only once
                            // even when the server rejects it.
                            SharedUtil.putString("out_trade_no", null);
                            if (codeentity.getCode() == 200) {

                                memberCharge();

                            } else {
                                Toast.makeText(AppContext.getContext(), codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                            }


                        }
                    });


        }

    }


    /**
     * Checks the membership purchase result and opens the success or failure screen.
     */

    private void memberCharge() {
        Map<String, String> maps = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        maps.put("userID", SharedUtil.getString("userID"));
        // Signed the same way as in BillActivity: a sorted map whose only key is userID.
        String sign = SignForInster.signForInspiry(maps);


        ApiRetrofit.getInstance().getApiService()
                .memberCharge(SharedUtil.getString("userID"), sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);

                    }

                    @Override
                    public void onNext(Codeentity codeentity) {
                        System.out.println(codeentity);
                        Log.d("print", getClass().getSimpleName() + ">>>>------\u8d2d\u4e70\u72b6\u51b5------->" + codeentity);
                        // This call treats 1 as success, unlike the 200 used by the other calls in
                        // this class.
                        if (codeentity.getCode() == 1) {
                            Intent intent = new Intent(MemberActivity.this, RechargeSuccessActivity.class);

                            // Reads the price of the plan that is currently checked, formatted
                            // like "299.0".
                            intent.putExtra("amount", price + "");
                            startActivity(intent);
                            // Posted as a sticky event, so a subscriber that registers later still
                            // receives it.
                            EventBus.getDefault().postSticky(new FirstEvent("MyFragmentRechargeSuccess"));
                        } else {
                            startActivity(new Intent(MemberActivity.this, RechargeFailActivity.class));
                        }


                    }
                });


    }

}
