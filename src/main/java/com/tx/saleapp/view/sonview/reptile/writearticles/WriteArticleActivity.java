/*
 * Hosts a rich-text article editor: a title field plus a RichEditor whose toolbar sets bold, one
 * of three font sizes and one of three alignments, and inserts images and a single video or audio
 * clip. Toolbar icons follow the editor through its decoration callback, and the size and
 * alignment sub-panels are shown one at a time. Picked media reach onActivityResult by request
 * code, are uploaded on a worker thread behind a progress dialog, and the returned URL is inserted
 * into the editor on the main thread. When started with an imageurl extra it reloads an existing
 * article, and the title, HTML and ids are passed on to the preview or publish screen. Audio focus
 * is taken in onPause and given back in onResume or onDestroy.
 */
package com.tx.saleapp.view.sonview.reptile.writearticles;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tx.saleapp.R;
import com.tx.saleapp.comm.MyGlideEngine;
import com.tx.saleapp.richeditor.RichEditor;
import com.tx.saleapp.util.DestroyActivityUtil;
import com.tx.saleapp.util.PutObjectSamples;
import com.tx.saleapp.util.SDCardUtil;
import com.tx.saleapp.util.Showbuffer;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.List;

/*
    编辑文章
 */
public class WriteArticleActivity extends AppCompatActivity {

    private RichEditor mEditor;
    private EditText titleed;
    //文本加粗、撤销、重做按钮
    private ImageButton action_bold,action_undo,action_redo;
    /**
     * Tracks whether bold is on so the bold icon can be swapped; it is flipped on each tap and
     * also forced by the editor's decoration callback.
     */
    private boolean boldOn=false;
    /**
     * Built when the activity is constructed on the main thread, so runnables posted here run
     * there; the upload callbacks use it to touch the editor and the dialog.
     */
    private Handler handler=new Handler();

    //设置文本大小属性按钮
   private ImageButton action_heading2,action_heading4,action_heading6;
   //跳转到字体大小属性布局页
    private ImageButton action_boldshow;//显示隐藏布局显示小T按钮
   //二级布局页,字体大小属性布局
    private LinearLayout showtypeface;

    //设置文字位置的属性按钮
    private ImageButton action_align_left,action_align_center,action_align_right;
    //跳转到设置文字位置的属性布局界面
     private ImageButton action_align_leftshow;
    //二级布局页,跳转到左对齐，居中，右对齐布局
    private LinearLayout showsetposition;

    /**
     * Non-null only between onPause and the next onResume or onDestroy; the listener is kept so
     * the same instance can be passed to abandonAudioFocus.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;

    /**
     * Filled only when the screen is opened to edit an existing article.
     */
    private String title;
    private String content;

    /**
     * Forwarded to the publish screen as imageurl; it stays "x" unless the launching intent
     * supplied one.
     */
    private String imageurls="x";
    /**
     * Ids of the article being edited; null for a new article and forwarded unchanged on next.
     */
    private String id,articleID;

    /**
     * Size level chosen with the heading buttons; 4 matches the heading4 icon highlighted at
     * startup.
     */
    private int textsize=4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_article);

        // On API 23 and later the light status bar flag makes the status bar icons dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

          titleed= findViewById(R.id.titleed);
         mEditor = (RichEditor) findViewById(R.id.editor);
        mEditor.setEditorFontSize(18);
        mEditor.setEditorFontColor(Color.parseColor("#8997A5"));
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("请输入正文");
        mEditor.setInputEnabled(true);

        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String html) {
                Log.d("print", getClass().getSimpleName() + ">>>>------------->" + html );
            }
        });

        // Runs when the formatting at the caret changes; it first re-applies the chosen size so
        // text typed at the new position keeps it, then syncs the icons. Example: the caret moves
        // into centered text, types holds JUSTIFYCENTER, so the center icon is highlighted and
        // left and right are dimmed.
        mEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
            @Override
            public void onStateChangeListener(String text, List<RichEditor.Type> types) {
                mEditor.setFontSize(textsize);
                // An empty list means plain text, so every icon returns to its default: bold off
                // and left alignment highlighted.
                if(types.size()!=0) {
                    for (RichEditor.Type type : types) {
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + type.toString());
                        // This branch only turns bold on; a non-empty list without BOLD leaves
                        // boldOn and its icon as they were.
                        if (type.toString().equals("BOLD")) {
                            boldOn=true;
                            action_bold.setImageResource(R.drawable.icon_thickenings);
                        }

                        // Left alignment has no branch here, so a non-empty list holding neither
                        // justify type leaves the alignment icons unchanged.
                        if(type.toString().equals("JUSTIFYCENTER")){
                            action_align_left.setImageResource(R.drawable.icon_lefts);
                            action_align_center.setImageResource(R.drawable.icon_inst);
                            action_align_right.setImageResource(R.drawable.icon_rights);
                        }else if(type.toString().equals("JUSTIFYRIGHT")){
                            action_align_left.setImageResource(R.drawable.icon_lefts);
                            action_align_center.setImageResource(R.drawable.icon_ins);
                            action_align_right.setImageResource(R.drawable.icon_rightst);
                        }

                    }
                }else{
                    boldOn=false;
                    action_bold.setImageResource(R.drawable.icon_thickening);
                    action_align_left.setImageResource(R.drawable.icon_leftst);
                    action_align_center.setImageResource(R.drawable.icon_ins);
                    action_align_right.setImageResource(R.drawable.icon_rights);
                }

            }
        });

        openSoftKeyInput();

        showtypeface=findViewById(R.id.showtypeface);
        action_boldshow= findViewById(R.id.action_boldshow);
        // Opening the size panel hides the alignment panel and resets its icon first, so at most
        // one panel is visible; a second tap hides the size panel again.
        action_boldshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showsetposition.setVisibility(View.GONE);
                action_boldshow.setImageResource(R.drawable.icon_typefaces);
                action_align_leftshow.setImageResource(R.drawable.icon_leftss);

                if(showtypeface.isShown()){
                    showtypeface.setVisibility(View.GONE);
                }else{
                    showtypeface.setVisibility(View.VISIBLE);
                }

            }
        });

        action_bold= findViewById(R.id.action_bold);
        // The icon flips before setBold, which toggles bold in the editor; the decoration callback
        // may then set boldOn again from the editor's own state.
        action_bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(boldOn){
                    boldOn=false;
                    action_bold.setImageResource(R.drawable.icon_thickening);
                }else{
                    boldOn=true;
                    action_bold.setImageResource(R.drawable.icon_thickenings);
                }

                Log.d("print", getClass().getSimpleName() + ">>>>------------->");

                mEditor.setBold();
            }
        });

        // Each size button applies its level, stores it in textsize so the decoration callback
        // keeps re-applying it, and highlights only its own icon.
        action_heading6 = findViewById(R.id.action_heading6);
        action_heading6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setFontSize(6);
                textsize=6;
                action_heading2.setImageResource(R.drawable.icon_h2);
                action_heading4.setImageResource(R.drawable.icon_h4);
                action_heading6.setImageResource(R.drawable.icon_h6t);
            }
        });

        action_heading4 = findViewById(R.id.action_heading4);
        // Level 4 is the default, so its icon starts highlighted.
        action_heading4.setImageResource(R.drawable.icon_h4t);
        action_heading4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setFontSize(4);
                textsize=4;
                action_heading2.setImageResource(R.drawable.icon_h2);
                action_heading4.setImageResource(R.drawable.icon_h4t);
                action_heading6.setImageResource(R.drawable.icon_h6);
            }
        });

        action_heading2 = findViewById(R.id.action_heading2);
        action_heading2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setFontSize(2);
                textsize=2;
                action_heading2.setImageResource(R.drawable.icon_h2t);
                action_heading4.setImageResource(R.drawable.icon_h4);
                action_heading6.setImageResource(R.drawable.icon_h6);
            }
        });

        showsetposition=findViewById(R.id.showsetposition);
        action_align_leftshow= findViewById(R.id.action_align_leftshow);
        // Mirror of the size-panel toggle: it hides the size panel and resets that icon before
        // toggling this one, and sets the highlighted icon only when opening.
        action_align_leftshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showtypeface.setVisibility(View.GONE);
                action_boldshow.setImageResource(R.drawable.icon_typeface);

                if(showsetposition.isShown()){
                    showsetposition.setVisibility(View.GONE);
                }else{
                    showsetposition.setVisibility(View.VISIBLE);
                    action_align_leftshow.setImageResource(R.drawable.icon_leftsss);
                }

            }
        });

        action_align_left = findViewById(R.id.action_align_left);
        // Left is the initial alignment, so its icon starts highlighted.
        action_align_left.setImageResource(R.drawable.icon_leftst);
        // Each alignment button applies its alignment and highlights only its own icon, using the
        // same icon sets as the decoration callback.
        action_align_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();

                action_align_left.setImageResource(R.drawable.icon_leftst);
                action_align_center.setImageResource(R.drawable.icon_ins);
                action_align_right.setImageResource(R.drawable.icon_rights);
            }
        });

        action_align_center = findViewById(R.id.action_align_center);
        action_align_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();

                action_align_left.setImageResource(R.drawable.icon_lefts);
                action_align_center.setImageResource(R.drawable.icon_inst);
                action_align_right.setImageResource(R.drawable.icon_rights);
            }
        });

        action_align_right = findViewById(R.id.action_align_right);
        action_align_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();

                action_align_left.setImageResource(R.drawable.icon_lefts);
                action_align_center.setImageResource(R.drawable.icon_ins);
                action_align_right.setImageResource(R.drawable.icon_rightst);
            }
        });

        // The insert, undo and redo buttons each collapse both panels and reset both panel icons
        // before acting.
        findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_boldshow.setImageResource(R.drawable.icon_typeface);
                action_align_leftshow.setImageResource(R.drawable.icon_leftss);
                showtypeface.setVisibility(View.GONE);
                showsetposition.setVisibility(View.GONE);
                 // When the editor has no HTML yet it is focused before the picker opens.
                 if(mEditor.getHtml()==null){
                     mEditor.focusEditor();
                 }
                 callGallery();
            }
        });

        findViewById(R.id.action_insert_voide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_boldshow.setImageResource(R.drawable.icon_typeface);
                action_align_leftshow.setImageResource(R.drawable.icon_leftss);
                showtypeface.setVisibility(View.GONE);
                showsetposition.setVisibility(View.GONE);
                // Only one video or audio is allowed, so any HTML containing "video" or "audio"
                // blocks another; with null HTML there is nothing to check, so the editor is
                // focused and the picker opens.
                if(mEditor.getHtml()!=null) {
                    if (mEditor.getHtml().contains("video") || mEditor.getHtml().contains("audio")) {
                        Toast.makeText(WriteArticleActivity.this, "只能添加一个多媒体资源", Toast.LENGTH_SHORT).show();
                    } else {
                        callGalleryvideo();
                    }
                }else{
                    mEditor.focusEditor();
                    callGalleryvideo();
                }

            }
        });

        // Same single-media rule as the video button, but it opens the audio picker with request
        // code 3.
        findViewById(R.id.action_insert_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_boldshow.setImageResource(R.drawable.icon_typeface);
                action_align_leftshow.setImageResource(R.drawable.icon_leftss);
                showtypeface.setVisibility(View.GONE);
                showsetposition.setVisibility(View.GONE);
                if(mEditor.getHtml()!=null) {
                    if (mEditor.getHtml().contains("video") || mEditor.getHtml().contains("audio")) {
                        Toast.makeText(WriteArticleActivity.this, "只能添加一个多媒体资源", Toast.LENGTH_SHORT).show();
                    } else {
                        callGalleryaudio();
                    }
                }else{
                    mEditor.focusEditor();
                    callGalleryaudio();
                }
            }
        });

        action_undo = findViewById(R.id.action_undo);
        action_undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_boldshow.setImageResource(R.drawable.icon_typeface);
                action_align_leftshow.setImageResource(R.drawable.icon_leftss);
                showtypeface.setVisibility(View.GONE);
                showsetposition.setVisibility(View.GONE);
                mEditor.undo();
            }
        });

        action_redo = findViewById(R.id.action_redo);
        action_redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_boldshow.setImageResource(R.drawable.icon_typeface);
                action_align_leftshow.setImageResource(R.drawable.icon_leftss);
                showtypeface.setVisibility(View.GONE);
                showsetposition.setVisibility(View.GONE);
                mEditor.redo();
            }
        });

        // Preview checks the title before the content; the HTML is passed with a fixed poster
        // attribute string replaced by controls="controls", so those media tags are shown with
        // player controls.
        findViewById(R.id.look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titles=titleed.getText().toString();
                if(!TextUtils.isEmpty(titles)) {
                    if (mEditor.getHtml() != null) {
                        Intent intent = new Intent(WriteArticleActivity.this, WebDataActivity.class);
                        intent.putExtra("diarys", mEditor.getHtml().replace("poster=\"http://media-bucket.example/sales/image/20200401154353715.jpg\"", "controls=\"controls\""));
                        intent.putExtra("title", titles);
                        startActivity(intent);
                    } else {
                        Toast.makeText(WriteArticleActivity.this, "请编辑内容", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(WriteArticleActivity.this, "请编辑标题", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same checks and rewrite as preview, plus the cover url and both ids, which the publish
        // screen receives unchanged.
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titles=titleed.getText().toString();
                if(!TextUtils.isEmpty(titles)) {
                    if (mEditor.getHtml() != null) {
                        Intent intent = new Intent(WriteArticleActivity.this, ReleaseWriteArticleActivity.class);
                        intent.putExtra("diarys", mEditor.getHtml().replace("poster=\"http://media-bucket.example/sales/image/20200401154353715.jpg\"", "controls=\"controls\""));
                        intent.putExtra("title", titles);
                        intent.putExtra("imageurl", imageurls);
                        intent.putExtra("id", id);
                        intent.putExtra("articleID", articleID);
                        startActivity(intent);
                    } else {
                        Toast.makeText(WriteArticleActivity.this, "请编辑内容", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(WriteArticleActivity.this, "请编辑标题", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // An imageurl extra marks edit mode; only then are title, content and ids read, otherwise
        // the field defaults stay.
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("imageurl")!=null) {
            title = intent.getStringExtra("title");
            titleed.setText(title);

            content = intent.getStringExtra("content");
            mEditor.setHtml(content);

            imageurls = intent.getStringExtra("imageurl");
            id = intent.getStringExtra("id");
            articleID = intent.getStringExtra("articleID");
        }

        // Registers this activity in DestroyActivityUtil under the key "WriteArticleActivity".
        DestroyActivityUtil.addDestoryActivityToMap(this,"WriteArticleActivity");
    }

    private void openSoftKeyInput() {
    }

    /**
     * Matisse picker limited to one image, with camera capture saved through the file provider
     * authority of package name plus ".provider"; the result comes back with request code 1.
     */
    private void callGallery() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .maxSelectable(1)
                .gridExpectedSize(
                        getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new MyGlideEngine())
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, getApplicationContext().getPackageName() + ".provider"))
                .forResult(1);
    }

    /**
     * System content picker for any video type; the result comes back with request code 2.
     */
    private void callGalleryvideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*"); // 选择视频
        startActivityForResult(intent, 2);
    }

    /**
     * System content picker for any audio type; the result comes back with request code 3.
     */
    private void callGalleryaudio() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*"); // 选择音频
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and missing data are ignored; the request code picks which media
        // branch runs.
        if (resultCode == RESULT_OK && data != null) {

            if (requestCode == 1) {
                // maxSelectable(1) means the first result is the only one.
                Uri uri = Matisse.obtainResult(data).get(0);

                // Resolves the picked URI to a file path, then asks the media scanner to index
                // that file.
                final String path = SDCardUtil.getphonepath(this, uri);
                MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
                // The progress dialog is shown on the main thread before the upload starts and is
                // closed in both the success and the failure callback.
                final Showbuffer showbuffer = new Showbuffer().showdialog(WriteArticleActivity.this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uploads under the sales/image/ prefix; the success callback posts to
                        // handler so the editor and the dialog are changed on the main thread.
                        new PutObjectSamples(WriteArticleActivity.this,"your-bucket-name", "sales/image/", path, new PutObjectSamples.Putimage() {
                            @Override
                            public void onSuccess(final String imageurl) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEditor.insertImage(imageurl,"dachshund");
                                        showbuffer.closedialog();
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(WriteArticleActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showbuffer.closedialog();
                                    }
                                });
                            }
                        }).asyncPutObjectFromLocalFile();
                    }
                }).start();
            }

            if (requestCode == 2) {
                // The path comes from the picker result; the size cap applies only when it names a
                // regular file, otherwise the upload goes ahead without the check.
                String path = SDCardUtil.getpaths(this, data);
                Log.d("printm", getClass().getSimpleName() + ">>>>------------->" + data.getData()+path);

                File file=new File(path);
                if(file.isFile()){
                    Log.d("print", getClass().getSimpleName() + ">>>>------------->" + file.length()/1024/1024);
                    // Size is in whole megabytes after integer division, so anything under 31 MB
                    // passes: 32,400,000 bytes gives 30 and is accepted, 32,505,856 bytes gives 31
                    // and is rejected.
                    if((file.length()/1024/1024)>30){
                        Toast.makeText(WriteArticleActivity.this, "请上传小于30M的视频", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                final Showbuffer showbuffer = new Showbuffer().showdialog(WriteArticleActivity.this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uploads under the sales/video/ prefix; the returned URL is inserted with
                        // insertvideo on the main thread through handler.
                        new PutObjectSamples(WriteArticleActivity.this,"your-bucket-name", "sales/video/", path, new PutObjectSamples.Putimage() {
                            @Override
                            public void onSuccess(final String url) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEditor.insertvideo(url);
                                        showbuffer.closedialog();
                                    }
                                });

                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(WriteArticleActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showbuffer.closedialog();
                                    }
                                });
                            }
                        }).asyncPutObjectFromLocalFile();
                    }
                }).start();
            }

            // Audio branch: same size cap, dialog and threading as the video branch, uploading
            // under sales/audio/ and inserting with insertaudio.
            if (requestCode == 3) {
                String path = SDCardUtil.getpaths(this, data);
                Log.d("printm", getClass().getSimpleName() + ">>>>------------->" + data.getData()+path);

                File file=new File(path);
                if(file.isFile()){
                    Log.d("print", getClass().getSimpleName() + ">>>>------------->" + file.length()/1024/1024);
                    if((file.length()/1024/1024)>30){
                        Toast.makeText(WriteArticleActivity.this, "请上传小于30M的音频", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                final Showbuffer showbuffer = new Showbuffer().showdialog(WriteArticleActivity.this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new PutObjectSamples(WriteArticleActivity.this,"your-bucket-name", "sales/audio/", path, new PutObjectSamples.Putimage() {
                            @Override
                            public void onSuccess(final String url) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEditor.insertaudio(url);
                                        showbuffer.closedialog();
                                    }
                                });

                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(WriteArticleActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showbuffer.closedialog();
                                    }
                                });
                            }
                        }).asyncPutObjectFromLocalFile();
                    }
                }).start();

            }

        }
    }

    /**
     * Coming back to the screen gives back the focus taken in onPause and clears audioManager, so
     * onDestroy doesn't abandon it a second time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(audioManager!=null) {
            audioManager.abandonAudioFocus(listener);
            audioManager = null;
        }
    }

    /**
     * Leaving the screen requests transient focus on STREAM_MUSIC with a listener that does
     * nothing, which tells the app currently holding focus that it has lost it for a while.
     */
    @Override
    protected void onPause() {
        super.onPause();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        listener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        audioManager.requestAudioFocus(listener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Closing the screen pauses it without a resume after, so the focus is given back here.
     */
    @Override
    protected void onDestroy() {
        // Abandons with the listener from the last onPause, because Android tracks each focus
        // request by its listener.
        super.onDestroy();
        if(audioManager!=null) {
            audioManager.abandonAudioFocus(listener);
            audioManager = null;
        }
    }
}
