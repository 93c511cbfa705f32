package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * File work for the status screens: copying a status into a save folder, sharing files through
 * the FileProvider, and thumbnails of images and videos.
 */
public class StatusFileHelper {

    public static final String AUTHORITY = "com.savestatus.statusdownloader.savestatus.provider";

    /** The screens create one per activity; sharing takes its context per call. */
    public StatusFileHelper(Context context) {
    }

    /**
     * The files in folder, or none when it cannot be listed, where File.listFiles gives null.
     */
    public static File[] listFiles(File folder) {
        File[] files = folder.listFiles();
        return files != null ? files : new File[0];
    }

    /**
     * Copies source into folder under its own name, replacing a file of that name.
     */
    public static void copyFile(File source, File folder) throws IOException {
        File target = new File(folder, source.getName());
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Shares all files in one ACTION_SEND_MULTIPLE through a chooser, with read permission on
     * their content URIs.
     */
    public void shareFiles(ArrayList<File> files, Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(FileProvider.getUriForFile(context, AUTHORITY, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static boolean isVideo(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv");
    }

    /**
     * Shows a small thumbnail of the image or video at path.
     */
    public static void showThumbnail(ImageView imageView, String path) {
        Bitmap bitmap;
        if (isVideo(path)) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= 256
                    && bounds.outHeight / (options.inSampleSize * 2) >= 256) {
                options.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        imageView.setImageBitmap(bitmap);
    }
}
