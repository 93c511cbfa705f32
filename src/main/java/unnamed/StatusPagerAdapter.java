/*
 * Builds a fresh page view for each position of a ViewPager: a VideoView with a MediaController
 * for videos, an ImageView with the decoded bitmap for anything else. The key returned for a page
 * is the view itself, which is why isViewFromObject compares by identity and destroyItem removes
 * the object as a view.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * A page per status: the image, or the video with playback controls.
 */
public class StatusPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<StatusItem> items;

    public StatusPagerAdapter(Context context, ArrayList<StatusItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String path = items.get(position).getPath();
        View page;
        if (StatusFileHelper.isVideo(path)) {
            VideoView videoView = new VideoView(context);
            // The video is only prepared here. Nothing calls start, so playback waits for the
            // controller.
            videoView.setVideoPath(path);
            videoView.setMediaController(new MediaController(context));
            page = videoView;
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image is decoded at full resolution, without the sampling used for grid
            // thumbnails.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            page = imageView;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
