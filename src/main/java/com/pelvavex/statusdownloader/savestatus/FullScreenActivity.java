/*
 * Shows one saved file full screen, taken from the intent extra "path". StatusFileHelper.isVideo
 * decides between the VideoView with controls and a decoded bitmap in the ImageView, judging by
 * the extension alone (.mp4, .3gp or .mkv, in any case). Both the button and the system back end
 * in onBackPressed, which returns RESULT_OK with the launching intent.
 */
package com.pelvavex.statusdownloader.savestatus;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.savestatus.statusdownloader.savestatus.R;

import unnamed.StatusFileHelper;

/**
 * Shows the saved file of extra "path" full screen, an image or a video. Back returns RESULT_OK
 * so the status screen reloads.
 */
public class FullScreenActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_activity);
        String path = getIntent().getStringExtra("path");
        ImageView image = findViewById(R.id.full_image);
        VideoView video = findViewById(R.id.full_video);
        // For example, clip.MP4 plays as video, while photo.jpg is decoded at full size, without
        // the sampling that showThumbnail uses.
        if (StatusFileHelper.isVideo(path)) {
            image.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            video.setMediaController(new MediaController(this));
            video.setVideoPath(path);
            video.start();
        } else {
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returning the launching intent hands its extras, including path, back to the caller.
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
