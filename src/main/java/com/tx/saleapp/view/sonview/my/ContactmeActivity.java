/*
 * Shows the contact options for the app. The email, official-account and customer-service buttons
 * each copy a fixed string to the clipboard through copyToClipboard and confirm with a toast. The
 * customer-service button also tries to launch the app with package "com.tencent.mm", and shows a
 * toast instead when no launch intent exists.
 */
package com.tx.saleapp.view.sonview.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.tx.saleapp.R;

public class ContactmeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactmeActivity.this.finish();
            }
        });
        findViewById(R.id.copyemail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(ContactmeActivity.this,"service@company.example");
                Toast.makeText(ContactmeActivity.this, "邮箱复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.officialaccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(ContactmeActivity.this,"示例公众号");
                Toast.makeText(ContactmeActivity.this, "公众号名称复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        // The image shares the official-account button's action, so both copy the same name.
        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(ContactmeActivity.this,"示例公众号");
                Toast.makeText(ContactmeActivity.this, "公众号名称复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.gotowx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(ContactmeActivity.this,"weixinhao123");
                Toast.makeText(ContactmeActivity.this, "客服微信号复制成功", Toast.LENGTH_SHORT).show();
                // getLaunchIntentForPackage returns null when that package is not installed or has
                // no launchable activity.
                Intent intent = ContactmeActivity.this.getPackageManager().
                        getLaunchIntentForPackage("com.tencent.mm");
                // The ID is already copied before this check, so it is on the clipboard whether or
                // not the app opens.
                if (intent != null) {
                    ContactmeActivity.this.startActivity(intent);
                } else {
                    // 弹出提示框提示用户下载该app
                    Toast.makeText(ContactmeActivity.this.getApplicationContext(),
                            "赶紧下载安装微信吧",Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Static so any Context can use it; the copied text replaces the current primary clip.
     */
    public static void copyToClipboard(Context context, String str) {
        // CLIPBOARD_SERVICE is the Context constant, reachable unqualified here because this class
        // is a Context subclass.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        // "text" is only the clip's label; str is the content that gets pasted.
        ClipData clipData = ClipData.newPlainText("text", str);
        cm.setPrimaryClip(clipData);

    }
}
