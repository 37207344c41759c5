/*
 * Takes a web link from the user, checks it with isHttpUrl and passes it to
 * LinkReleaseArticleActivity as the "url" extra, then closes. After each resume, a delayed task
 * reads the clipboard. Any non-empty plain text is kept in cont, and if it is longer than five
 * characters and passes isHttpUrl, a dialog shows it and offers to put it in the input field. Both
 * dialog buttons overwrite the clipboard with empty text, and the paste button fills the field
 * from cont.
 */
package com.tx.saleapp.view.sonview.reptile.link;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.util.DestroyActivityUtil;
import com.tx.saleapp.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinktransformationActivity extends AppCompatActivity {

    private EditText edittextlink;
    public Handler mHandler = new Handler();
    /**
     * Last non-empty plain text seen on the clipboard, link or not; null until getPasteString
     * finds some, and unchanged by reads that find nothing.
     */
    private String cont;
    private TextView textlink;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linktransformation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edittextlink = (EditText) findViewById(R.id.edittextlink);
        findViewById(R.id.nextstep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link =edittextlink.getText().toString();
                if (!TextUtils.isEmpty(link)) {
                    if (!link.contains("http")) {
                        link = "http://" + link;
                    }
                    if (isHttpUrl(link)) {
                        Log.d("print", getClass().getSimpleName() + ">>>>-----转换的链接-------->" + link);
                        Intent intent = new Intent(LinktransformationActivity.this, LinkReleaseArticleActivity.class);
                        intent.putExtra("url", link);
                        startActivity(intent);
                        // This screen is finished after the next one starts, so going back from
                        // there skips it.
                        finish();
                    } else {
                        ToastUtil.showTextToas(getApplicationContext(), "请输入正确的链接格式");
                    }
                } else {
                    ToastUtil.showTextToas(getApplicationContext(), "请输入正确的链接格式");
                }
            }
        });
        findViewById(R.id.paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Since cont holds any clipboard text, not only links, paste can insert non-link
              // text; before any clipboard read the tap does nothing.
              if (cont!=null){
                  edittextlink.setText(cont);
                  if (cont.length()!=0){
                      edittextlink.setSelection(cont.length());
                  }
              }
            }
        });
        View dialogView= LayoutInflater.from(this).inflate(R.layout.dialog_link,null);
        textlink=(TextView) dialogView.findViewById(R.id.textlink);
        dialogView.findViewById(R.id.gotos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is reachable only after getPasteString has set cont and shown the
                // dialog, so cont is not null here.
                edittextlink.setText(cont);
                edittextlink.setSelection(cont.length());
                alertDialog.dismiss();
                //清空剪切板
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // With the clip now empty, the next getPasteString finds "" and stays silent, so
                // each copied link is offered only once.
                ClipData clipData = ClipData.newPlainText("text", "");
                clipboard.setPrimaryClip(clipData);
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空剪切板
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", "");
                clipboard.setPrimaryClip(clipData);
                alertDialog.dismiss();
            }
        });
        // The button listeners read alertDialog only when clicked, and by then this assignment has
        // run.
        alertDialog= new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        // 将Activity添加到队列中
        DestroyActivityUtil.addDestoryActivityToMap(this, "LinktransformationActivity");
    }
    //去空格后正则表达式匹配网址
    public static boolean isHttpUrl(String urls) {
        boolean isurl = false;
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式

        Pattern pat = Pattern.compile(regex.trim());//比对
        Matcher mat = pat.matcher(urls.trim());
        isurl = mat.matches();//判断是否匹配
        return isurl;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The task runs 500 ms after each resume, so every return to this screen checks the
        // clipboard again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPasteString();
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check not run yet is dropped; the next resume posts it again.
        mHandler.removeCallbacksAndMessages(null);
    }

    //调用系统剪切板工具，取出所复制内容
    private void getPasteString() {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // No clip, or a clip that is not plain text, leaves cont as it was.
        if (!(cmb.hasPrimaryClip())) {

        } else if (!(cmb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {   //此处只处理文本信息
        } else {
            ClipData cd = cmb.getPrimaryClip();
            ClipData.Item item = cd.getItemAt(0);
            if (item.getText() != null && !item.getText().toString().equals("")) {
                cont = item.getText().toString();
                //如果复制的文本大于5，则判断是否是链接，否则不做判断是否是链接操作
                if (cont.length() > 5 && isHttpUrl(cont)) {
                    textlink.setText(cont);
                    alertDialog.show();
                }
            }
        }
    }
}
