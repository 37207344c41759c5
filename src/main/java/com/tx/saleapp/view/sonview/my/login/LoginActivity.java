/*
 * Logs a user in by phone number and SMS code. The get-code button checks the phone field and asks
 * the server to send a code. The login button checks both fields, builds a sorted parameter map
 * that mirrors the request arguments, signs it and sends the login. On code 1 the answer's userID,
 * phone and artifact are stored in SharedUtil, where later screens read them, and MainActivity
 * replaces this screen; otherwise the server's message is shown. Both calls run on RxJava's io
 * thread and report back on the main thread.
 */
package com.tx.saleapp.view.sonview.my.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Codeentity;
import com.tx.saleapp.entity.Loginentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.view.main.activity.MainActivity;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends AppCompatActivity {

    /**
     * Both fields are bound in onCreate and read by both click handlers, so the handlers depend on
     * setContentView having run first.
     */
    private EditText phone;
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        findViewById(R.id.getcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getcode();
            }
        });
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Each call returns a fresh map ordered by String.compareTo, so upper case sorts first: the
     * login keys come out as DPI, appStore, deviceType, equipmentModel, networkingWay, phone,
     * source, verifyCode.
     */
    private Map<String, String> newMap() {
        return new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
    }

    //获取验证码
    private void getcode() {
        // The input is trimmed, so a phone field holding only spaces counts as empty and no
        // request is sent.
        String phonestr = phone.getText().toString().trim();
        if (phonestr.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = newMap();
        map.put("phone", phonestr);
        ApiRetrofit.getInstance().getApiService()
                .getcode(phonestr, SignForInster.signForInspiry(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LoginActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Codeentity codeentity) {
                        // The server's message is shown whatever its code, so both a sent code and
                        // a refusal reach the user through this toast.
                        Toast.makeText(LoginActivity.this, codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //登录
    private void login() {
        final String phonestr = phone.getText().toString().trim();
        String codestr = code.getText().toString().trim();
        if (phonestr.isEmpty()) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (codestr.isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // densityDpi is turned into a decimal string, for example 480 becomes "480". The same
        // string goes into the signed map and into the request.
        String dpi = getResources().getDisplayMetrics().densityDpi + "";
        // The signature covers exactly these eight pairs. A value changed in the login call but
        // not here, or the reverse, makes the signature and the sent parameters disagree.
        Map<String, String> map = newMap();
        map.put("phone", phonestr);
        map.put("verifyCode", codestr);
        map.put("source", "android");
        map.put("DPI", dpi);
        map.put("deviceType", "android");
        map.put("appStore", "android");
        map.put("equipmentModel", Build.MODEL);
        map.put("networkingWay", "network");
        ApiRetrofit.getInstance().getApiService()
                .login(phonestr, codestr, "android", dpi, "android", "android", Build.MODEL, "network", SignForInster.signForInspiry(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Loginentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LoginActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Loginentity loginentity) {
                        if (loginentity.getCode() == 1) {
                            // These are the same three keys that TestServer.login writes and that
                            // screens such as InvitationActivity read back, for example userID.
                            SharedUtil.putString("userID", loginentity.getInfo().getUserID());
                            SharedUtil.putString("phonenumber", loginentity.getInfo().getPhone());
                            SharedUtil.putString("artifact", loginentity.getInfo().getArtifact());
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // Finishing takes login off the back stack, so Back from MainActivity
                            // does not return here.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, loginentity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
