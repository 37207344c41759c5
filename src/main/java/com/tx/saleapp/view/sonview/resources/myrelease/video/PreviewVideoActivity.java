/*
 * Plays a video and shows its title and description, all taken from intent extras. The player is
 * set up with the URL and started immediately in onCreate. The edit button forwards the same
 * values under the keys ReleaseVoideActivity is given (titlename, describe, url, imageurl, ID) and
 * closes this screen. Back presses go to the player first, and onPause releases every player so
 * playback stops when the screen leaves the foreground.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.video;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.view.sonview.resources.video.ReleaseVoideActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class PreviewVideoActivity extends AppCompatActivity {

    private JCVideoPlayerStandard jcVideoPlayerStandard;
    private TextView edittextname;
    private TextView describe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //23及以上使用这种方法，更改状态栏颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
       edittextname=findViewById(R.id.edittextname);
       describe=findViewById(R.id.describe);
        Intent intent = getIntent();
        // Any missing extra comes back as null; the final locals let the click listener below
        // capture these values.
        final String titlenamestr = intent.getStringExtra("title");
        final String describestr = intent.getStringExtra("excerpt");
        final String url = intent.getStringExtra("videourl");
        final String imageurl = intent.getStringExtra("imageurl");
        final String videoId = intent.getStringExtra("ID");
        edittextname.setText(titlenamestr);
        describe.setText(describestr);
        //视频播放
        jcVideoPlayerStandard=findViewById(R.id.jiecao_Player);
        jcVideoPlayerStandard.setUp(url,0," ");
        jcVideoPlayerStandard.startVideo();
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreviewVideoActivity.this, ReleaseVoideActivity.class);
                intent.putExtra("titlename", titlenamestr);
                intent.putExtra("describe", describestr);
                intent.putExtra("url", url);
                intent.putExtra("imageurl", imageurl);
                intent.putExtra("ID", videoId);
                startActivity(intent);
                // Finishing here means backing out of the editor does not return to this preview.
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // When the player consumes the back press (backPress returns true), the activity stays
        // open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause rather than on destroy stops audio as soon as another screen covers
        // this one.
        JCVideoPlayer.releaseAllVideos();
    }
}
