/*
 * Shows the signed-in user's business card. onCreateView wires buttons to the preview, share, QR,
 * visitor and edit screens, then calls getpersonal. getpersonal sends a signed request for the
 * card and fills the text and image views from the answer. The latest successful answer is kept in
 * responses and its link in deliveryUrl; the click handlers read both later, so until the first
 * answer arrives they see null. Pull-to-refresh, the EventBus message "Card" and the sticky
 * message "Cards" all call getpersonal again. EventBus registration lasts from onResume to
 * onPause, and the pending request is cancelled in onDestroyView.
 */
package com.tx.saleapp.view.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.MyReleaseCardAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.entity.Personalentity;
import com.tx.saleapp.util.ShareArticle;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.view.main.activity.WebviewActivity;
import com.tx.saleapp.view.sonview.card.CardQRActivity;
import com.tx.saleapp.view.sonview.card.CardVisitorActivity;
import com.tx.saleapp.view.sonview.card.edit.MyenterpriseActivity;
import com.tx.saleapp.view.sonview.card.edit.MyinformationeditActivity;
import com.tx.saleapp.view.sonview.card.edit.PersonalprofileActivity;
import com.tx.saleapp.view.sonview.card.edit.ProductmallActivity;
import com.tx.saleapp.weight.GlideRoundTransform;
import com.tx.saleapp.weight.MyScrollView;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CardFragment extends Fragment {

    private TextView text1name, positions, textcompany, phonenumber, companysaddress;//个人信息
    private ImageView hearimg;//个人头像
    private TextView personalprofile, hometown, school, hobby;//个人信息
    private TextView companyname, companyphone, companyprofile, companyaddress;//公司信息
    private ImageView companylogo, commoditylogo;//公司和产品的logo
    private TextView commoditytext;//产品文本
    private SwipeRefreshLayout swipeRefreshLayout;//刷新控件
    private LinearLayout articledynamics;//文章动态的整体
    private RecyclerView recyclerView;//我发布的文章列表
    private MyReleaseCardAdapter myAdapter;
    /**
     * Replaced on each answer whose code is 1, even with null; preview and share check it before
     * use, so both are inactive until a link arrives.
     */
    private String deliveryUrl;//分享的链接
    /**
     * The last answer whose code is 1, handed to the QR and edit screens under the "personal" key;
     * it stays null until such an answer arrives.
     */
    private Personalentity responses;
    /**
     * Each call of getpersonal overwrites this, so only the most recent request is held here and
     * cancelled in onDestroyView.
     */
    private Subscription subscription;//名片请求，视图销毁时取消

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        // The title bar starts fully transparent; after that the scroll listener sets its alpha to
        // 1 - scale, so a reported scale of 0.25 gives an alpha of 0.75.
        final LinearLayout ly = (LinearLayout) view.findViewById(R.id.ly);
        ly.setAlpha(0);//渐变标题栏
        MyScrollView myScrollView = (MyScrollView) view.findViewById(R.id.myscroll);
        myScrollView.setTranslucentListener(new MyScrollView.TranslucentListener() {
            @Override
            public void onTranlucent(float scale) {
                //使用的滚动距离计算出透明度.
                ly.setAlpha(1 - scale);
            }
        });

        //预览名片
        view.findViewById(R.id.lookcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a link the click does nothing. With one, the query is appended as is, so
                // "…/card" opens as "…/card?type=preview".
                if (deliveryUrl != null) {
                    Intent intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("title", "我的名片");
                    intent.putExtra("url", deliveryUrl+"?type=preview");
                    startActivity(intent);
                }
            }
        });

        //分享名片
        view.findViewById(R.id.sharecard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareCard();
            }
        });

        //生成二维码（名片）
        view.findViewById(R.id.generateqr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The QR screen and the four edit screens below all receive the same responses
                // object under the key "personal", so each gets null if no card has loaded yet.
                Intent intent = new Intent(getActivity(), CardQRActivity.class);
                intent.putExtra("personal", responses);
                startActivity(intent);
            }
        });

        //访客记录
        view.findViewById(R.id.visitordata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the others, the visitor screen gets no extras and depends on nothing this
                // fragment has loaded.
                Intent intent = new Intent(getActivity(), CardVisitorActivity.class);
                startActivity(intent);
            }
        });

        //编辑名片
        view.findViewById(R.id.myedit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyinformationeditActivity.class);
                intent.putExtra("personal", responses);
                startActivity(intent);
            }
        });

        //编辑个人信息
        view.findViewById(R.id.myinformationedit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PersonalprofileActivity.class);
                intent.putExtra("personal", responses);
                startActivity(intent);
            }
        });

        //编辑我的企业
        view.findViewById(R.id.myenterpriseedit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyenterpriseActivity.class);
                intent.putExtra("personal", responses);
                startActivity(intent);
            }
        });

        //编辑商品模块
        view.findViewById(R.id.shoppingadit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProductmallActivity.class);
                intent.putExtra("personal", responses);
                startActivity(intent);
            }
        });

        //个人信息
        text1name = (TextView) view.findViewById(R.id.text1name);
        positions = (TextView) view.findViewById(R.id.positions);
        textcompany = (TextView) view.findViewById(R.id.textcompany);
        phonenumber = (TextView) view.findViewById(R.id.phonenumber);
        companysaddress = (TextView) view.findViewById(R.id.companysaddress);
        hearimg = (ImageView) view.findViewById(R.id.hearimg);


//个人信息
        personalprofile = (TextView) view.findViewById(R.id.personalprofile);
        hometown = (TextView) view.findViewById(R.id.hometown);
        school = (TextView) view.findViewById(R.id.school);
        hobby = (TextView) view.findViewById(R.id.hobby);
//公司信息
        companyname = (TextView) view.findViewById(R.id.companyname);
        companyphone = (TextView) view.findViewById(R.id.companyphone);
        companyprofile = (TextView) view.findViewById(R.id.companyprofile);
        companyaddress = (TextView) view.findViewById(R.id.companyaddress);
        companylogo = (ImageView) view.findViewById(R.id.companylogo);
//产品信息
        commoditylogo = (ImageView) view.findViewById(R.id.commoditylogo);
        commoditytext = (TextView) view.findViewById(R.id.commoditytext);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);

        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        // With scale false the spinner starts 200 px and stops 400 px from the top of the layout,
        // placing it below the translucent title bar area rather than at the very top.
        swipeRefreshLayout.setProgressViewOffset(false, 200, 400);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#436AFF"));
        // A pull starts a new request; the spinner is turned off only in onCompleted or onError of
        // that request's subscriber.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getpersonal();
            }
        });
        articledynamics = (LinearLayout) view.findViewById(R.id.articledynamics);


        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty and is filled through setDatas when an answer with articles
        // arrives.
        myAdapter = new MyReleaseCardAdapter(getContext());
        recyclerView.setAdapter(myAdapter);

        // Shows the cached head image right away, before the network answer; getpersonal refreshes
        // this cache whenever the answer carries a non-empty image URL.
        if (SharedUtil.getString("headimgurl") != null) {
            Glide.with(getContext()).load(SharedUtil.getString("headimgurl")).into(hearimg);
        }

        // First load for this view; responses and deliveryUrl stay null until it returns with code
        // 1.
        getpersonal();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone, so an answer still on its way has nothing to show; a new view loads again.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a plain "Card" event posted while paused is missed. A
        // sticky "Cards" event is still delivered here on registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the register in onResume; registering twice without unregistering would
        // make EventBus throw.
        EventBus.getDefault().unregister(this);
    }

    //接EventBus的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {

        // Both subscriber methods receive every FirstEvent; each filters on its own string, and
        // this one reloads only for "Card".
        if (event.getMsg().equals("Card")) {
            getpersonal();
        }
    }

    //接粘性事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgEvent(FirstEvent event) {
        // Removing the sticky event stops it from being delivered again at the next onResume and
        // causing another reload.
        if (event.getMsg().equals("Cards")) {
            EventBus.getDefault().removeStickyEvent(event);
            getpersonal();
        }
    }

    /**
     * Blocks a second share dialog while one is open. It goes back to false only through the
     * dialog's onCancel callback or the no-link branch below.
     */
    boolean sharing = false;

    private void shareCard() {
        if (sharing) {
            return;
        }
        sharing = true;
        if (deliveryUrl != null) {
            // The shared title is whatever text1name shows, which is the placeholder "请编辑名称" when
            // the card has no name.
            new ShareArticle().showDialogsharecard(getContext(), deliveryUrl, text1name.getText().toString(), new ShareArticle.Isshowlistener() {
                @Override
                public void onCancel() {
                    sharing = false;
                }
            });
        } else {
            // Reset here because no dialog is shown, so onCancel would never run to clear the
            // flag.
            sharing = false;
            Toast.makeText(getContext(), "网络故障", Toast.LENGTH_SHORT).show();
        }
    }

    //获取个人信息
    public void getpersonal() {
        Log.d("printg", getClass().getSimpleName() + ">>>>---刷新名片---------->");

        // The comparator gives plain ascending key order, the same as a TreeMap's default. Sorted
        // keys give the signer a fixed parameter order, though only userID is present now.
        Map<String, String> signmap = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        signmap.put("userID", SharedUtil.getString("userID"));
        // The signature is computed over the same userID that is sent with the request, so the two
        // values must come from the same SharedUtil key.
        final String sign = SignForInster.signForInspiry(signmap);
        // The request runs on the IO scheduler and its callbacks run on the main thread, which is
        // required because every callback touches views.
        subscription = ApiRetrofit.getInstance().getApiService().getPersonalinformation(SharedUtil.getString("userID"), sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Personalentity>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, so the spinner stops only once the views are filled.
                        swipeRefreshLayout.setRefreshing(false);//停止刷新
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the old views and stored fields are kept; only the spinner
                        // and a toast change.
                        System.out.println(e);
                        swipeRefreshLayout.setRefreshing(false);//停止刷新
                        Toast.makeText(getContext(), "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Personalentity responses) {
                        System.out.println(responses.toString());
                        // Only code 1 updates the views and stored fields; any other code leaves
                        // the previous card in place and shows the "请编辑名片" toast.
                        if (responses.getCode() == 1) {
                            Log.d("printw", getClass().getSimpleName() + ">>>>---个人信息------我的名片---->" + responses.toString());
                            // Stored before the views are filled so the click handlers use this
                            // answer from now on.
                            CardFragment.this.responses = responses;
                            // Every field follows one rule: a non-empty value is shown in
                            // colortextzhuanye, while an empty or null value shows an edit prompt
                            // in colortexts. Both branches set the text and the color, so a
                            // refresh that clears a field switches it back to the prompt.
                            if (!TextUtils.isEmpty(responses.getInfo().getUser().getName())) {
                                text1name.setText(responses.getInfo().getUser().getName());
                                text1name.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                            } else {
                                text1name.setTextColor(getResources().getColor(R.color.colortexts));
                                text1name.setText("请编辑名称");
                            }
                            if (!TextUtils.isEmpty(responses.getInfo().getUser().getJobTitle())) {
                                positions.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                positions.setText(responses.getInfo().getUser().getJobTitle());
                            } else {
                                positions.setTextColor(getResources().getColor(R.color.colortexts));
                                positions.setText("请编辑职位名称");
                            }
                            if (!TextUtils.isEmpty(responses.getInfo().getUser().getCompanyName())) {
                                textcompany.setText(responses.getInfo().getUser().getCompanyName());
                                textcompany.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                            } else {
                                textcompany.setTextColor(getResources().getColor(R.color.colortexts));
                                textcompany.setText("请编辑企业名称");
                            }
                            if (!TextUtils.isEmpty(responses.getInfo().getUser().getTelephone())) {
                                phonenumber.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                phonenumber.setText(responses.getInfo().getUser().getTelephone());
                            } else {
                                phonenumber.setTextColor(getResources().getColor(R.color.colortexts));
                                phonenumber.setText("请编辑电话号码");
                            }
                            if (!TextUtils.isEmpty(responses.getInfo().getUser().getAddress())) {
                                companysaddress.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                companysaddress.setText(responses.getInfo().getUser().getAddress());
                            } else {
                                companysaddress.setTextColor(getResources().getColor(R.color.colortexts));
                                companysaddress.setText("请编辑个人地址");
                            }

                            // With an empty URL the old head image and cache are kept instead of
                            // being cleared.
                            if (!TextUtils.isEmpty(responses.getInfo().getUser().getHeadImgUrl())) {
                                SharedUtil.putString("headimgurl", responses.getInfo().getUser().getHeadImgUrl());
                                Glide.with(getContext()).load(responses.getInfo().getUser().getHeadImgUrl()).into(hearimg);
                            }
                            // Taken even when null or empty, so an answer without a link turns
                            // preview off and makes share show the error toast.
                            deliveryUrl = responses.getInfo().getUser().getDeliveryUrl();
                            // If meta is null, none of the profile, school, hobby or company views
                            // below change, so they keep whatever they showed before.
                            if (responses.getInfo().getMeta() != null) {
                                if (!TextUtils.isEmpty(responses.getInfo().getMeta().getResume())) {
                                    personalprofile.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                    personalprofile.setText(responses.getInfo().getMeta().getResume());
                                } else {
                                    personalprofile.setTextColor(getResources().getColor(R.color.colortexts));
                                    personalprofile.setText("请编辑个人介绍");
                                }
                                if (!TextUtils.isEmpty(responses.getInfo().getMeta().getHometown())) {
                                    hometown.setText(responses.getInfo().getMeta().getHometown());
                                    hometown.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                } else {
                                    hometown.setTextColor(getResources().getColor(R.color.colortexts));
                                    hometown.setText("请编辑所在城市");
                                }
                                // The line shows if any of school, major or education is
                                // non-empty. A null part concatenates as "null" and is then
                                // stripped: school "A", major null and education "B" give "A null
                                // B" and then "A  B".
                                if (!TextUtils.isEmpty(responses.getInfo().getMeta().getSchool()) || !TextUtils.isEmpty(responses.getInfo().getMeta().getMajor()) || !TextUtils.isEmpty(responses.getInfo().getMeta().getEducation())) {
                                    String classmates = (responses.getInfo().getMeta().getSchool() + " "    // 院校
                                            + responses.getInfo().getMeta().getMajor() + " "    // 专业
                                            + responses.getInfo().getMeta().getEducation()      // 学历
                                    ).replace("null", "");
                                    school.setText(classmates);
                                    school.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                } else {
                                    school.setTextColor(getResources().getColor(R.color.colortexts));
                                    school.setText("请编辑毕业院校");
                                }
                                if (!TextUtils.isEmpty(responses.getInfo().getMeta().getHobby())) {
                                    hobby.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                    hobby.setText(responses.getInfo().getMeta().getHobby());
                                } else {
                                    hobby.setTextColor(getResources().getColor(R.color.colortexts));
                                    hobby.setText("请编辑爱好");
                                }
                                //公司信息
                                if (!TextUtils.isEmpty(responses.getInfo().getMeta().getCompanyMobile())) {
                                    companyphone.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                    companyphone.setText(responses.getInfo().getMeta().getCompanyMobile());
                                } else {
                                    companyphone.setTextColor(getResources().getColor(R.color.colortexts));
                                    companyphone.setText("请编辑企业电话");
                                }
                                if (!TextUtils.isEmpty(responses.getInfo().getMeta().getCompanyName())) {
                                    companyname.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                    companyname.setText(responses.getInfo().getMeta().getCompanyName());
                                } else {
                                    companyname.setTextColor(getResources().getColor(R.color.colortexts));
                                    companyname.setText("请编辑企业名称");
                                }
                                if (!TextUtils.isEmpty(responses.getInfo().getMeta().getCompanyIntroduction())) {
                                    companyprofile.setText(responses.getInfo().getMeta().getCompanyIntroduction());
                                    companyprofile.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                } else {
                                    companyprofile.setTextColor(getResources().getColor(R.color.colortexts));
                                    companyprofile.setText("请编辑企业简介");
                                }
                                if (!TextUtils.isEmpty(responses.getInfo().getMeta().getCompanyAddress())) {
                                    companyaddress.setText(responses.getInfo().getMeta().getCompanyAddress());
                                    companyaddress.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                                } else {
                                    companyaddress.setTextColor(getResources().getColor(R.color.colortexts));
                                    companyaddress.setText("请编辑企业地址");
                                }
                                // The logo is center-cropped and then rounded with a value of 5.
                                // With no source URL the previous logo image stays.
                                if (!TextUtils.isEmpty(responses.getInfo().getMeta().getCompanySource())) {
                                    Glide.with(getContext())
                                            .load(responses.getInfo().getMeta().getCompanySource())
                                            .transform(new CenterCrop(getContext()), new GlideRoundTransform(getContext(), 5))
                                            .into(companylogo);
                                }
                            }
                            //产品信息  用索引取值
                            if (responses.getInfo().getProduct() != null && !responses.getInfo().getProduct().isEmpty()) {
                                Glide.with(getContext())
                                        .load(responses.getInfo().getProduct().get(responses.getInfo().getProduct().size() - 1).getImg())
                                        .transform(new CenterCrop(getContext()), new GlideRoundTransform(getContext(), 5))
                                        .into(commoditylogo);

                                commoditytext.setText(responses.getInfo().getProduct().get(responses.getInfo().getProduct().size() - 1).getDescribe());
                                commoditytext.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                            }
                            //我发布的文章
                            if (responses.getInfo().getArticles() != null) {
                                articledynamics.setVisibility(View.VISIBLE);
                                myAdapter.setDatas(responses.getInfo().getArticles());
                            } else {
                                articledynamics.setVisibility(View.GONE);
                            }


                        } else {
                            // A non-1 code is treated as a card with nothing in it yet, so the
                            // user is told to edit it.
                            Toast.makeText(getContext(), "请编辑名片", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
