/*
 * Filters a list of released videos by title as the user types. datas holds the full list from the
 * "search" extra. afterTextChanged rebuilds searchdata from the items whose title contains the
 * typed text, hands it to VideoreleaseAdapter, and shows tv_no_date when nothing matches. Tapping
 * a result opens ContentVideoActivity with that item under "Myrelease". Filtering runs on every
 * edit, so the enter key needs no search of its own.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.video;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.adapter.VideoreleaseAdapter;
import com.tx.saleapp.entity.Myrelease;

import java.util.ArrayList;
import java.util.List;

public class SearchVideoActivity extends AppCompatActivity {
    //我的发布
    private VideoreleaseAdapter myAdapter;
    private RecyclerView recyclermyrelease;

    private EditText editText;//搜索框

    /**
     * One list is cleared and refilled on every edit and passed to the adapter each time.
     */
    List<Myrelease.InfoBean> searchdata = new ArrayList<>();
    TextView tv_no_date;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchvideo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //23及以上使用这种方法，更改状态栏颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which leaves no results and shows the
                // empty state.
                editText.setText("");
            }
        });
        tv_no_date = findViewById(R.id.tv_no_date);

        recyclermyrelease = findViewById(R.id.recyclermyrelease);
        recyclermyrelease.setLayoutManager(new LinearLayoutManager((this)));
        recyclermyrelease.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        myAdapter = new VideoreleaseAdapter(this);

        myAdapter.setOnItemClickListener(new VideoreleaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View itemview, Myrelease.InfoBean infoBean) {
                Intent intent = new Intent(SearchVideoActivity.this, ContentVideoActivity.class);
                intent.putExtra("Myrelease", infoBean);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View itemview, int position) {

            }

        });
        //Setadpter
        recyclermyrelease.setAdapter(myAdapter);

        Intent intent = getIntent();
        Myrelease search = (Myrelease) intent.getSerializableExtra("search");
        // The "search" extra is required: without it getSerializableExtra returns null and this
        // line throws.
        datas = search.getInfo();

        editText = findViewById(R.id.edittext);
        //搜索事件
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // soft keyboard actions arrive without a KeyEvent
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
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
            public void afterTextChanged(Editable edit) {
                searchdata.clear();
                for (Myrelease.InfoBean infoBean : datas) {
                    // An empty query adds nothing, so clearing the box shows the empty state
                    // rather than the full list.
                    if (edit.toString().length() != 0) {
                        // String.contains is case-sensitive: a title "Spring Sale" matches "Sale"
                        // but not "sale".
                        if (infoBean.getLinkedTitle().contains(edit)) {
                            searchdata.add(infoBean);
                        }

                    }
                }
                if (searchdata.size() != 0) {
                    tv_no_date.setVisibility(View.GONE);
                } else {
                    tv_no_date.setVisibility(View.VISIBLE);
                }
                myAdapter.setDatas(searchdata);
            }
        });
    }
    /**
     * Assigned once in onCreate before any text can change, and only read by the filter
     * afterwards.
     */
    List<Myrelease.InfoBean> datas;

}
