/*
 * Builds the 我的 tab: onCreateView fills the two text fields from the stored artifact and
 * phonenumber values and binds each row to open its screen. The fragment is registered with
 * EventBus only while resumed, so the sticky recharge message is delivered when it comes back to
 * the front, even if it was posted while the fragment was paused.
 */
package com.tx.saleapp.view.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.sonview.my.ContactmeActivity;
import com.tx.saleapp.view.sonview.my.FeedbackActivity;
import com.tx.saleapp.view.sonview.my.InvitationActivity;
import com.tx.saleapp.view.sonview.my.member.MemberActivity;
import com.tx.saleapp.view.sonview.reptile.SetreptileActivity;
import com.tx.saleapp.view.sonview.reptile.link.LinktransformationActivity;
import com.tx.saleapp.view.sonview.reptile.writearticles.WriteArticleActivity;
import com.tx.saleapp.view.sonview.resources.myrelease.MyReleaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home's 我的 tab: the user's 神器号 and phone as stored, and an entry for each screen only
 * this tab opens.
 */
public class MyFragment extends Fragment {

    /**
     * Kept so that showUser can fill them again when the recharge message arrives.
     */
    private TextView myartifact, myphone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        myartifact = (TextView) view.findViewById(R.id.myartifact);
        myphone = (TextView) view.findViewById(R.id.myphone);
        showUser();
        open(view, R.id.my_release, MyReleaseActivity.class);
        open(view, R.id.my_link, LinktransformationActivity.class);
        open(view, R.id.my_write, WriteArticleActivity.class);
        open(view, R.id.my_reptile, SetreptileActivity.class);
        open(view, R.id.my_member, MemberActivity.class);
        open(view, R.id.my_invitation, InvitationActivity.class);
        open(view, R.id.my_feedback, FeedbackActivity.class);
        open(view, R.id.my_contact, ContactmeActivity.class);
        return view;
    }

    /**
     * Each row gets its own listener, which starts the given screen class with a plain Intent from
     * the hosting activity.
     */
    private void open(View view, int id, final Class<?> screen) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }

    private void showUser() {
        // A value that was never stored reads as null and shows as the text "null" after the
        // prefix, while setText(null) leaves the phone field empty.
        myartifact.setText("神器号：" + SharedUtil.getString("artifact"));
        myphone.setText(SharedUtil.getString("phonenumber"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens in onResume and removal in onPause. MainActivity hides this
        // fragment rather than pausing it, so a hidden tab stays registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    // MemberActivity posts "MyFragmentRechargeSuccess" sticky after a recharge: the user is shown again.
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgEvent(FirstEvent event) {
        // Every FirstEvent reaches this method, including the other tabs' reload messages, but
        // only the recharge message is acted on.
        if (event.getMsg().equals("MyFragmentRechargeSuccess")) {
            // The sticky event is removed first, so a later registration does not deliver the same
            // recharge again.
            EventBus.getDefault().removeStickyEvent(event);
            showUser();
        }
    }
}
