/*
 * Shows the people the current user has invited. onCreate sets up the layout, the close button and
 * a vertical RecyclerView backed by MyInvitationAdapter, then calls myFriend once. myFriend signs
 * the stored userID and asks the API for the list on RxJava's io thread. The answer arrives on the
 * main thread, where a code of 1 hands the info list to the adapter. The adapter field is shared
 * by onCreate and that callback, so it must be created before myFriend runs.
 */
package com.tx.saleapp.view.sonview.my;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.tx.saleapp.R;
import com.tx.saleapp.adapter.MyInvitationAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.MyInvitationentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的邀请: the people who signed up through the user's card.
 */
public class InvitationActivity extends AppCompatActivity {

    private MyInvitationAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        // The light status bar flag exists only from API 23 (M); on older systems the bar keeps
        // its default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RecyclerView recyclerinvitation = (RecyclerView) findViewById(R.id.recyclerinvitation);
        recyclerinvitation.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyInvitationAdapter(this);
        recyclerinvitation.setAdapter(myAdapter);
        myFriend();
    }

    private void myFriend() {
        // The comparator is plain String.compareTo, the same as a TreeMap's natural order, so keys
        // reach SignForInster.signForInspiry in ascending order whatever order they are put in.
        Map<String, String> maps = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        // The same stored userID is both the query value and the only signed pair, so the two must
        // be changed together.
        maps.put("userID", SharedUtil.getString("userID"));
        String sign = SignForInster.signForInspiry(maps);
        ApiRetrofit.getInstance().getApiService()
                .myFriend(SharedUtil.getString("userID"), sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyInvitationentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // Any transport or parsing failure ends here with a short toast, and the
                        // list keeps whatever it showed before, which is nothing on first load.
                        Toast.makeText(InvitationActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MyInvitationentity entity) {
                        // Answers with any other code are dropped without a message, and the list
                        // is left unchanged.
                        if (entity.getCode() == 1) {
                            myAdapter.setDatas(entity.getInfo());
                        }
                    }
                });
    }
}
