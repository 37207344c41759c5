/*
 * Filters the signed-in user's released articles by title as the user types. The full list is
 * refetched with a signed request on every onResume and kept in datas. Each response and each text
 * change runs Search, which rebuilds searchdata from datas and hands it to the adapter. Tapping a
 * result opens ContentActivity with the bean under the "Myrelease" extra. Because the list is
 * refetched on return, an article deleted there drops out of the results.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.article;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.adapter.ArticlereleaseAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Myrelease;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 *  @描述： 搜索界面
 */

public class SearchActivity extends AppCompatActivity {

    private ArticlereleaseAdapter myAdapter;
    private RecyclerView recyclermyrelease;
    private EditText editText;
    /**
     * Full release list from the last response; null before any response arrives and after a
     * response whose code is not 1.
     */
    List<Myrelease.InfoBean> datas;
    /**
     * Reused by every search: cleared, refilled, then handed to the adapter.
     */
    List<Myrelease.InfoBean> searchdata = new ArrayList<>();
    /**
     * Latest search text; null until the user first types, which Search treats like an empty
     * string.
     */
    private String searchstr;
    TextView tv_no_date;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android 6.0 及以上
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//浅色状态栏，字体为深色
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, so the results are emptied through
                // Search.
                editText.setText("");
            }
        });
        tv_no_date = (TextView) findViewById(R.id.tv_no_date);
        recyclermyrelease = (RecyclerView) findViewById(R.id.recyclermyrelease);
        recyclermyrelease.setLayoutManager(new LinearLayoutManager(this));
        recyclermyrelease.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        myAdapter = new ArticlereleaseAdapter(this);
        myAdapter.setOnItemClickListener(new ArticlereleaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, Myrelease.InfoBean infoBean) {
                Intent intent = new Intent(SearchActivity.this, ContentActivity.class);
                intent.putExtra("Myrelease", infoBean);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }

            @Override
            public void deleteposition(int position, String id) {


            }
        });
        recyclermyrelease.setAdapter(myAdapter);

        editText = (EditText) findViewById(R.id.edittext);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed by returning true. IME actions without a key event
                // arrive with event null and return false, so they get default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + editable);
                searchstr = editable.toString();
                Search(searchstr);
            }
        });
    }

    /**
     * 搜索
     *
     * @param s 搜索关键字
     */
    public void Search(String s) {
        searchdata.clear();
        if (datas != null) {
            for (Myrelease.InfoBean infoBean : datas) {//根据搜索关键字筛选
                // Matching is a case-sensitive substring test on the title, and an empty or null
                // keyword matches nothing. Example: with titles "Spring sale" and "Summer", the
                // keyword "sale" keeps only the first and "Sale" keeps none.
                if (!TextUtils.isEmpty(s)&&infoBean.getLinkedTitle().contains(s)) {
                    searchdata.add(infoBean);
                }
            }
        }

        // The no-data text appears only when a non-empty keyword found nothing, not when the box
        // is empty.
        if (searchdata.size() == 0&&!TextUtils.isEmpty(s)) {
            tv_no_date.setVisibility(View.VISIBLE);
        } else {
            tv_no_date.setVisibility(View.GONE);
        }

        myAdapter.setDatas(searchdata);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume keeps the results current after returning from
        // ContentActivity.
        getmyrelease();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void getmyrelease() {
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        map.put("userID", SharedUtil.getString("userID"));
        // The value "all" is both signed here and sent in the request, so the two must stay equal.
        map.put("type", "all");

        final String sign = SignForInster.signForInspiry(map);

        subscription = ApiRetrofit.getInstance().getApiService().myRelease(SharedUtil.getString("userID"), "all", sign).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Myrelease>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure datas keeps its previous value, and the shown results are unchanged.
                System.out.println(e);
            }

            @Override
            public void onNext(Myrelease dt) {
                System.out.println(dt);
                Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + dt.toString());
                if (dt.getCode() == 1) {
                    datas = dt.getInfo();
                    // Rerunning the current search applies the fresh list without waiting for
                    // another keystroke.
                    Search(searchstr);
                } else {
                    // No releases (the last one deleted, say): nothing is left to match.
                    datas = null;
                    Search(searchstr);
                }
            }
        });
    }
}
