/*
 * Edits the résumé details of a user's card. onCreate fills six text fields from the
 * Personalentity passed in the intent extra "personal". The save button calls
 * postPersonalinformation2, which sends the fields to the server, with any empty field sent as
 * "x". The request runs on an io scheduler and its result is handled on the main thread. A
 * response code of 1 posts a sticky FirstEvent("Cards") on EventBus and closes the screen; any
 * other code shows the server's message.
 */
package com.tx.saleapp.view.sonview.card.edit;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Codeentity;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.entity.Personalentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonalprofileActivity extends AppCompatActivity {

    /**
     * Read only when the save button is pressed, so the request carries whatever the user typed
     * over the prefilled text.
     */
    private EditText hometown,school,major,education,hobby,personalprofile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalprofile);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalprofileActivity.this.finish();
            }
        });
        // May be null when the screen is opened without the extra; the guard below then leaves
        // every field empty.
        Personalentity personal = (Personalentity) getIntent().getSerializableExtra("personal");


        hometown = findViewById(R.id.hometown);
        school = findViewById(R.id.school);
        major = findViewById(R.id.major);
        education = findViewById(R.id.education);
        hobby = findViewById(R.id.hobby);
        personalprofile = findViewById(R.id.personalprofile);


        // Each field is set only when its meta value is non-null, so a missing value leaves the
        // layout's empty text rather than the string "null".
        if (personal!=null&&personal.getInfo().getMeta()!=null){

            //家乡
            if (personal.getInfo().getMeta().getHometown()!=null)
                hometown.setText(personal.getInfo().getMeta().getHometown());

            //学校
            if (personal.getInfo().getMeta().getSchool()!=null)
                school.setText(personal.getInfo().getMeta().getSchool());

            //专业
            if (personal.getInfo().getMeta().getMajor()!=null)
                major.setText(personal.getInfo().getMeta().getMajor());

            //学历
            if (personal.getInfo().getMeta().getEducation()!=null)
                education.setText(personal.getInfo().getMeta().getEducation());

            //爱好
            if (personal.getInfo().getMeta().getHobby()!=null)
                hobby.setText(personal.getInfo().getMeta().getHobby());

            //简介
            if (personal.getInfo().getMeta().getResume()!=null)
                personalprofile.setText(personal.getInfo().getMeta().getResume());
        }
        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postPersonalinformation2();
            }
        });
    }

    private void postPersonalinformation2() {
        // The TreeMap keeps its keys in ascending String order, so iterating it yields
        // "education", "hobby", "hometown", … regardless of insertion order.
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        map.put("userID", SharedUtil.getString("userID"));
        map.put("updateType", "resumeInfo");
        // An empty field becomes "x"; for example, a blank hometown is put here as "x" and passed
        // as "x" to the request below, so the signed value and the sent value match.
        map.put("hometown", hometown.getText().toString().length() == 0 ? "x" : hometown.getText().toString());
        map.put("school", school.getText().toString().length() == 0 ? "x" : school.getText().toString());
        map.put("major", major.getText().toString().length() == 0 ? "x" : major.getText().toString());
        map.put("education", education.getText().toString().length() == 0 ? "x" : education.getText().toString());
        map.put("hobby", hobby.getText().toString().length() == 0 ? "x" : hobby.getText().toString());
        map.put("resume", personalprofile.getText().toString().length() == 0 ? "x" : personalprofile.getText().toString());
        map.put("resumeSource", "xx");
        // The signature is computed over exactly the nine entries above, and the request must pass
        // the same nine values in the same form for them to agree.
        String sign = SignForInster.signForInspiry(map);
        // Arguments repeat the map entries one for one, including the fixed "resumeInfo" and "xx"
        // values, followed by the computed sign.
        ApiRetrofit.getInstance().getApiService().postPersonalinformation2(
                SharedUtil.getString("userID"),
                "resumeInfo",
                hometown.getText().toString().length() == 0 ? "x" : hometown.getText().toString(),
                school.getText().toString().length() == 0 ? "x" : school.getText().toString(),
                major.getText().toString().length() == 0 ? "x" : major.getText().toString(),
                education.getText().toString().length() == 0 ? "x" : education.getText().toString(),
                hobby.getText().toString().length() == 0 ? "x" : hobby.getText().toString(),
                personalprofile.getText().toString().length() == 0 ? "x" : personalprofile.getText().toString(),
                "xx", sign).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Codeentity>() {
            @Override
            public void onCompleted() {

            }

            // Any network or parsing failure ends here; the screen stays open so the user can try
            // saving again.
            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                Toast.makeText(PersonalprofileActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Codeentity codeentity) {
                System.out.println(codeentity);
                Log.d("print", getClass().getSimpleName() + ">>>>----个人简介--------->" + codeentity.toString());
                // Only code 1 counts as success.
                if (codeentity.getCode() == 1) {
                    // A sticky event stays on the bus after posting, so a "Cards" subscriber that
                    // registers after this screen closes still receives it.
                    EventBus.getDefault().postSticky(new FirstEvent("Cards"));
                    PersonalprofileActivity.this.finish();
                } else {
                    Toast.makeText(PersonalprofileActivity.this, codeentity.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
}
