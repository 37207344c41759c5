/*
 * Builds the share sheet and, for the chosen WeChat scene, sends a web-page message.
 * showShareDialog owns the dialog and turns a tap into an OnShare call only after the install
 * check. Each public method supplies its own OnShare: the card path uses the launcher icon at
 * once, while showRelease first starts the server's mark-shared call and then waits for
 * loadThumb's bitmap before it sends and closes the release screens. send builds the message and
 * request and hands them to a newly registered IWXAPI.
 */
package com.tx.saleapp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Codeentity;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.TreeMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The bottom share dialog (微信好友 / 朋友圈 / 取消). Each target shares a web page (link, title,
 * description, thumbnail) to WeChat. WeChat is checked first with the SDK's own
 * isWXAppInstalled(); without it the user is told so and nothing is sent.
 * Isshowlistener.onCancel() runs whenever the dialog closes, so the callers' re-entry guards
 * are cleared.
 */
public class ShareArticle {

    /**
     * The side in pixels of the square thumbnail; both the launcher icon and the Glide load are
     * brought to this size.
     */
    private static final int THUMB_SIZE = 150;

    public interface Isshowlistener {
        void onCancel();
    }

    /**
     * The card's link, titled with the card's name. The thumbnail is the app icon.
     */
    public void showDialogsharecard(final Context context, final String url, final String title, Isshowlistener isshowlistener) {
        showShareDialog(context, isshowlistener, new OnShare() {
            @Override
            public void share(int scene) {
                // decodeResource gives the icon at the device density, so it is scaled to the
                // thumbnail square before it is compressed.
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                send(context, url, title, context.getString(R.string.util_card_describe),
                        Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true), scene);
            }
        });
    }

    /**
     * A released article. Once a share goes out the article is marked shared on the server and
     * the screens of the release flow (DestroyActivityUtil) are closed.
     */
    public void showDialog(Context context, String url, String articleID, String title,
                           String describe, String thumbnail, Isshowlistener isshowlistener) {
        // The request Observable is only built here. Nothing is sent until markShared subscribes,
        // which happens after the user picks a target and WeChat is found, so cancelling the
        // dialog sends nothing.
        showRelease(context, url, title, describe, thumbnail, isshowlistener,
                ApiRetrofit.getInstance().getApiService().editShareStatus(articleID, sign("articleID", articleID)));
    }

    /**
     * A released video, as showDialog but marked shared through the video call.
     */
    public void showDialogShareVodie(Context context, String url, String videoID, String title,
                                     String describe, String thumbnail, Isshowlistener isshowlistener) {
        // The signature is taken over the single pair videoID=id.
        showRelease(context, url, title, describe, thumbnail, isshowlistener,
                ApiRetrofit.getInstance().getApiService().editShareStatusvodie(videoID, sign("videoID", videoID)));
    }

    private void showRelease(final Context context, final String url, final String title, final String describe,
                             final String thumbnail, Isshowlistener isshowlistener, final Observable<Codeentity> markShared) {
        showShareDialog(context, isshowlistener, new OnShare() {
            @Override
            public void share(final int scene) {
                // The server is told of the share when the target is tapped, before WeChat is
                // opened, so a share the user then abandons in WeChat still counts.
                markShared(markShared);
                loadThumb(context, thumbnail, new OnThumb() {
                    @Override
                    public void onThumb(Bitmap thumb) {
                        send(context, url, title, describe, thumb, scene);
                        // Runs after send, inside the thumbnail callback, so the release screens
                        // close only once the request has been handed to the SDK.
                        DestroyActivityUtil.destoryActivity();
                    }
                });
            }
        });
    }

    /**
     * Compresses a bitmap (a share thumbnail) to JPEG bytes for WXMediaMessage.thumbData.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 90 keeps a 150-pixel square small; transparent pixels lose their alpha.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        // Recycling frees the pixels, so a bitmap that is still in use, or one that Glide owns,
        // must be passed with false.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    private interface OnShare {
        void share(int scene);
    }

    private interface OnThumb {
        void onThumb(Bitmap thumb);
    }

    private void showShareDialog(final Context context, final Isshowlistener isshowlistener, final OnShare onShare) {
        // The style, the bottom gravity and the full width make the dialog a sheet along the foot
        // of the screen; the window layout is set after setContentView.
        final Dialog dialog = new Dialog(context, R.style.util_share_dialog);
        dialog.setContentView(R.layout.dialog_share);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A target, 取消 and the back key all end in dismiss, so onCancel runs once per dialog
        // whatever the user chose.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (isshowlistener != null) {
                    isshowlistener.onCancel();
                }
            }
        });
        dialog.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means onCancel has run before the share starts, so a caller's
                // guard is cleared even while the thumbnail is still loading.
                dialog.dismiss();
                // When WeChat is missing, wxInstalled shows the toast and the tap ends here.
                if (wxInstalled(context)) {
                    onShare.share(SendMessageToWX.Req.WXSceneSession);//分享给微信好友
                }
            }
        });
        dialog.findViewById(R.id.share_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (wxInstalled(context)) {
                    onShare.share(SendMessageToWX.Req.WXSceneTimeline);//分享到朋友圈
                }
            }
        });
        dialog.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private IWXAPI createApi(Context context) {
        // A new API object is made and registered for every check and every send; the third
        // argument asks the SDK to check the app's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXEntryActivity.WX_APP_ID, true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
        return api;
    }

    private boolean wxInstalled(Context context) {
        if (createApi(context).isWXAppInstalled()) {
            return true;
        }
        Toast.makeText(context, R.string.util_no_wechat, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Loads the thumbnail URL as a THUMB_SIZE square; a thumbnail that does not load gives the
     * app icon instead.
     */
    private void loadThumb(final Context context, String thumbnail, final OnThumb onThumb) {
        // Using the application context ties the load to the application rather than to a screen,
        // so the load is not stopped when the release screens close.
        Glide.with(context.getApplicationContext())
                .load(thumbnail)
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>(THUMB_SIZE, THUMB_SIZE) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        onThumb.onThumb(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A thumbnail that fails to load still lets the share go out, with the
                        // launcher icon at the same size.
                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                        onThumb.onThumb(Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true));
                    }
                });
    }

    private void send(Context context, String url, String title, String describe, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = describe;
        // Glide's bitmap stays in its pool, so it is not recycled here.
        msg.thumbData = bmpToByteArray(thumb, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction only needs to differ between requests, and the time in milliseconds
        // makes it differ from tap to tap.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // scene is WXSceneSession for a chat or WXSceneTimeline for 朋友圈, as chosen in
        // showShareDialog.
        req.scene = scene;
        createApi(context).sendReq(req);
    }

    private static String sign(String key, String id) {
        // The comparator is String's natural order, the same order a TreeMap uses without one.
        TreeMap<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        treeMap.put(key, id);
        // For articleID 42, the signed text is "articleID=42&key=" followed by the app key.
        return SignForInster.signForInspiry(treeMap);
    }

    /**
     * Tells the server the article or video was shared. Errors are only printed.
     */
    private void markShared(Observable<Codeentity> call) {
        // The request runs on the IO scheduler and its result arrives on the main thread. The
        // subscription is not kept, so it runs to the end even after the dialog and the screens
        // close.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                    }

                    @Override
                    public void onNext(Codeentity codeentity) {
                        Log.d("print", getClass().getSimpleName() + ">>>>-----修改分享状态---------->" + codeentity);
                    }
                });
    }
}
