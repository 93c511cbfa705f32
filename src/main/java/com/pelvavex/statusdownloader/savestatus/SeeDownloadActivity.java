/*
 * Shows statuses one per page in a pager, starting at the position passed in the "item" extra.
 * Each page's title is its file's modification date, and buttons save, share or send the current
 * file to one messaging app. loadItems rebuilds the list from the status folder and marks names
 * already in the download folder. It runs in onCreate and again after each save, and it finishes
 * the activity when the position has no status. The position field is the shared cursor: the page
 * listener updates it, and the action buttons act on the status at that index.
 */
package com.pelvavex.statusdownloader.savestatus;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.savestatus.statusdownloader.savestatus.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.AppConstants;
import unnamed.StatusFileHelper;
import unnamed.StatusItem;
import unnamed.StatusPagerAdapter;

public class SeeDownloadActivity extends AppCompatActivity {

    public ArrayList<StatusItem> statuses = new ArrayList<>();

    public ViewPager pager;
    public StatusPagerAdapter pagerAdapter;

    /**
     * Index of the visible page. It starts from the intent extra (0 if absent) and follows
     * onPageSelected.
     */
    public int position;
    public StatusFileHelper fileHelper;

    public ImageView shareButton;
    public ImageView whatsappButton;
    public LinearLayout downloadButton;
    public ImageView backButton;
    public TextView titleView;


    @Override
    public void onBackPressed() {
        // RESULT_OK is what makes the grid's onActivityResult rescan.
        setResult(RESULT_OK, getIntent());
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        setContentView(R.layout.see_all_download_activity);

        fileHelper = new StatusFileHelper(this);
        position = getIntent().getIntExtra("item",0);
        backButton = findViewById(R.id.back_button);
        shareButton = findViewById(R.id.share_button);
        downloadButton = findViewById(R.id.download_button);
        whatsappButton = findViewById(R.id.whatts_button);
        pager = findViewById(R.id.view_page);
        titleView = findViewById(R.id.title_view);


        // Must run before the listeners and the title below, because they index statuses at
        // position.
        loadItems();
        // loadItems closes the screen when there is no status to show.
        if (isFinishing()) {
            return;
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Copies the visible status into the download folder. An IOException shows the
                    // failure toast instead.
                    StatusFileHelper.copyFile(
                            new File(statuses.get(position).getPath()),
                            new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.saveFolder));
                    Toast.makeText(SeeDownloadActivity.this, "Save....", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(SeeDownloadActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
                }


                pagerAdapter.notifyDataSetChanged();
               // The rescan binds a new pager adapter at the same position. The saved file's name
               // now matches the download folder, so the download button hides.
               loadItems();

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<File> files = new ArrayList<>();
                // Shares only the file on the visible page.
                files.add(new File(statuses.get(position).getPath()));
                fileHelper.shareFiles(files, SeeDownloadActivity.this);

            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWhatsApp(statuses.get(position).getPath());
            }
        });

        // Sets the title for the first page shown; onPageSelected repeats this for later pages.
        File file = new File(statuses.get(position).getPath());

        Date date = new Date(file.lastModified());
        // The pattern gives a two-digit day, a short month name in the default locale and a
        // four-digit year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        String dateFormat = simpleDateFormat.format(date);
        titleView.setText(""+dateFormat);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the action buttons aimed at the page now on screen.
                position = i;
                File file = new File(statuses.get(i).getPath());

                Date date = new Date(file.lastModified());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                String dateFormat = simpleDateFormat.format(date);
                titleView.setText(""+dateFormat);

                // Hides download for a status whose name is already in the download folder.
                if (statuses.get(i).isSaved()) {
                    downloadButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Rescans the status folder, marking files whose names already exist in the download folder.
     * It then rebinds the pager at the current position and refreshes the title and download
     * button, or closes the screen when there is no status at that position.
     */
    public void loadItems() {

        if (statuses.size() != 0) {
            statuses.clear();
        }
        String statusPath = Environment.getExternalStorageDirectory().toString() + AppConstants.statusFolder;
        String downloadPath = Environment.getExternalStorageDirectory().toString() + AppConstants.saveFolder;
        File dir = new File(statusPath);
        File downloadDir = new File(downloadPath);
        if (dir.exists() && downloadDir.exists()) {
            File[] files = StatusFileHelper.listFiles(dir);
            File[] downloadFiles = StatusFileHelper.listFiles(downloadDir);
            ArrayList<String> docs = new ArrayList<>();
            for (int j = 0; j < downloadFiles.length; j++) {
                docs.add(downloadFiles[j].getName());
            }

            for (int i = 0; i < files.length; i++) {
                if (!files[i].getName().contains(".nomedia")) {
                    if (docs.contains(files[i].getName())){
                        statuses.add(new StatusItem(files[i].getName(), files[i].getAbsolutePath(), false, false,true));
                    }else {
                        statuses.add(new StatusItem(files[i].getName(), files[i].getAbsolutePath(), false, false,false));
                    }
                }
            }
        } else
            Toast.makeText(this, "Status is not", Toast.LENGTH_SHORT).show();

        pagerAdapter = new StatusPagerAdapter(this, statuses);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(position);
        // No status at position, such as when a folder is gone: there is nothing to show.
        if (position >= statuses.size()) {
            finish();
            return;
        }

        File file = new File(statuses.get(position).getPath());

        Date date = new Date(file.lastModified());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        String dateFormat = simpleDateFormat.format(date);
        titleView.setText(""+dateFormat);

        if (statuses.get(position).isSaved()) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }

    }

    public void shareToWhatsApp(String filePath) {
        // Builds a content URI through the FileProvider authority and grants read permission, so
        // the receiving app can open the file.
        Uri uri = FileProvider.getUriForFile(this, "com.savestatus.statusdownloader.savestatus.provider", new File(filePath));
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        // The wildcard type lets images and videos go through the same intent.
        waIntent.setType("*/*");
        // Restricts delivery to the single package set here. startActivity throws
        // ActivityNotFoundException if that package is not installed.
        waIntent.setPackage("com.whatsapp");
        waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        waIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(waIntent);

    }

}
