/*
 * Filters a list of visitors, passed in under the "visitorsearch" extra, by nickname as the user
 * types, and shows the matches. afterTextChanged rebuilds searchdata from datas on every edit and
 * hands it to the adapter. Tapping a row opens CustomerActivity with that row's bean and the
 * "type" extra this activity was started with. The communicate action opens the same
 * copy-and-launch dialog that CustomerActivity uses.
 */
package com.tx.saleapp.view.sonview.visitor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.saleapp.R;
import com.tx.saleapp.adapter.VistorAdapters;
import com.tx.saleapp.entity.VisitorsAnalysisentity;
import com.tx.saleapp.view.sonview.my.ContactmeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：搜索类
 */

public class VisitorSearchActivity extends AppCompatActivity {
    private RecyclerView recyclermyrelease;
    private VistorAdapters myAdapter;
    TextView tv_no_date;

    private EditText edit;
    private TextView names;
    private AlertDialog alertDialog;
    /**
     * One list instance is cleared and refilled on each text change, and the adapter receives that
     * same instance every time.
     */
    List<VisitorsAnalysisentity.InfoBean> searchdata = new ArrayList();
    /**
     * The full unfiltered list from the intent; searches read it but never change it.
     */
    List<VisitorsAnalysisentity.InfoBean> datas;
    private EditText editText;

    /**
     * 初始化变量
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitorsearch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
        //接收返回按钮
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with an empty string, which empties
                // the results and shows the no-data view.
                editText.setText("");
            }
        });
        tv_no_date = (TextView) findViewById(R.id.tv_no_date);

        recyclermyrelease = findViewById(R.id.recyclermyrelease);
        //设置布局管理器
        recyclermyrelease.setLayoutManager(new LinearLayoutManager(this));
        recyclermyrelease.setLayoutManager(new LinearLayoutManager(VisitorSearchActivity.this, LinearLayoutManager.VERTICAL, false));
        myAdapter = new VistorAdapters(this);

        myAdapter.setOnItemClickListener(new VistorAdapters.OnItemClickListener() {
            @Override
            public void onClick(View view, VisitorsAnalysisentity.InfoBean data) {
                Intent intent = new Intent(VisitorSearchActivity.this, CustomerActivity.class);
                // Forwarding "type" makes CustomerActivity send the same type value in its signed
                // request.
                intent.putExtra("VisitorsAnalysisentity", data).putExtra("type", getIntent().getStringExtra("type"));
                startActivity(intent);
            }

            @Override
            public void Communicate(View view, VisitorsAnalysisentity.InfoBean data) {
                // The dialog fields are assigned later in onCreate, before any click can arrive.
                edit.setText(data.getNickName());
                names.setText(data.getNickName());
                alertDialog.show();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        recyclermyrelease.setAdapter(myAdapter);
        // The extra must be present: getInfo on it supplies datas, which every search iterates.
        VisitorsAnalysisentity entity = (VisitorsAnalysisentity) getIntent().getSerializableExtra("visitorsearch");
        datas = entity.getInfo();

        editText = ((EditText) findViewById(R.id.edittext));
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key event is consumed so it adds nothing to the text, since
                // filtering already happens on every change. Editor actions without a key event
                // return false and keep their default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else
                    return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("print", getClass().getSimpleName() + ">>>>------------->" + s);
                searchdata.clear();
                for (VisitorsAnalysisentity.InfoBean bean : datas) {
                    // With an empty query no bean is added, so clearing the box leaves an empty
                    // list and the no-data view, not the full list.
                    if (s.toString().length() != 0) {
                        //searchdata此时是空的，存入满足的条件
                        if (bean.getNickName() != null && bean.getNickName().contains(s)) {
                            searchdata.add(bean);
                        }
                    }
                }
                // The no-data view is shown exactly when no bean matched, including when the query
                // is empty.
                if (searchdata.size() != 0) {
                    tv_no_date.setVisibility(View.GONE);
                } else {
                    tv_no_date.setVisibility(View.VISIBLE);
                }
                myAdapter.setDatas(searchdata);
            }
        });


        //初始化dialog布局
        View view = LayoutInflater.from(VisitorSearchActivity.this).inflate(R.layout.dialog_communicate, null);
        edit = (EditText) view.findViewById(R.id.edit);
        names = (TextView) view.findViewById(R.id.names);
        view.findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改联系备注-弹框暂未实现
            }
        });
        //跳转到微信
        view.findViewById(R.id.gotost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ContactmeActivity.copyToClipboard(VisitorSearchActivity.this, names.getText().toString());
                // Returns null when that package is not installed or has no launchable activity,
                // which leads to the toast branch.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "哟，赶紧下载安装这个APP吧", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Created once after the dialog's fields are bound; Communicate only refreshes the two
        // fields and calls show.
        alertDialog = new AlertDialog.Builder(VisitorSearchActivity.this).setView(view).create();
    }
}
