/*
 * The home screen, with four tabs whose fragments are made when first selected and are then only
 * hidden and shown. onCreate sends a user with no stored userID to login and stops. Otherwise it
 * takes back any tabs the fragment manager kept, wires each tab to select and opens the first.
 * select keeps current so that a repeat tap does nothing, and for a tab shown again it posts that
 * tab's EVENTS message so the fragment reloads.
 */
package com.tx.saleapp.view.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.main.fragment.CardFragment;
import com.tx.saleapp.view.main.fragment.MyFragment;
import com.tx.saleapp.view.main.fragment.ResourcesFragment;
import com.tx.saleapp.view.main.fragment.VisitorFragment;
import com.tx.saleapp.view.sonview.my.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AppCompatActivity {

    // The message each tab's fragment waits for to reload; 我的 has none.
    private static final String[] EVENTS = {"Card", "hotbutton", "Visitor", null};
    /**
     * Indexes match tabs and EVENTS; an entry stays null until its tab is first chosen or is found
     * by its "tab" + index tag.
     */
    private final Fragment[] fragments = new Fragment[4];
    private TextView[] tabs;
    /**
     * Starts at -1 so that the first select(0) is never skipped.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, and the return skips the view lookups, which would find
        // nothing with no layout set.
        if (SharedUtil.getString("userID") == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_card), (TextView) findViewById(R.id.tab_resources),
                (TextView) findViewById(R.id.tab_visitor), (TextView) findViewById(R.id.tab_my)};
        for (int i = 0; i < tabs.length; i++) {
            // Tabs the system kept (after a rotation, say) are used again, not added twice.
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        // After a re-creation current is -1 again, so tab 0 is selected whichever tab was showing.
        // A kept tab 0 counts as not created, so its reload message is posted.
        select(0);
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 0:
                return new CardFragment();
            case 1:
                return new ResourcesFragment();
            case 2:
                return new VisitorFragment();
            default:
                return new MyFragment();
        }
    }

    private void select(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Every other existing fragment is hidden, including kept ones the system shows again,
            // so only one tab is visible.
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        boolean created = fragments[index] == null;
        if (created) {
            fragments[index] = newFragment(index);
            // The tag is what onCreate looks for after the activity is re-created.
            transaction.add(R.id.main_content, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // commit is asynchronous, so the fragment's views appear on a later pass of the main
        // thread.
        transaction.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorappblue : R.color.tab_normal));
        }
        current = index;
        // A new fragment loads by itself; one shown again reloads on its message.
        if (!created && EVENTS[index] != null) {
            EventBus.getDefault().post(new FirstEvent(EVENTS[index]));
        }
    }
}
