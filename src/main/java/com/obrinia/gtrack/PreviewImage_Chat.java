/*
 * Shows a chat image from a URL and lets the user download it into the public pictures directory.
 * The URL comes from a static field that addImage sets before the activity starts. onCreate loads
 * the image through the Universal Image Loader singleton. The save button passes the same URL to
 * file_download, which queues a DownloadManager request and shows a confirmation alert.
 */
package com.obrinia.gtrack;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreviewImage_Chat extends Activity{
    private ProgressDialog dialog;
    private ImageView preview;
    /**
     * Static, so addImage can set it before the activity is launched; every later instance shows
     * the same image until it is replaced.
     */
    private static String pathImage = "";
    private Context mContext;
    private Uri fileUri;
    private Button savebt;
    private static final String IMAGE_DIRECTORY_NAME = "/IMAGE_GTARCK";
    public static final int MEDIA_TYPE_IMAGE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.previewimage_chat);
        preview = (ImageView) findViewById(R.id.preview_image2);
        savebt = (Button) findViewById(R.id.save_button);
        if(pathImage!=null){
            ImageLoader imageLoader2 = ImageLoader.getInstance();
            // The loader is a process-wide singleton, and it is given a default configuration here
            // before displayImage is called.
            imageLoader2.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            preview.setTag(pathImage);
            imageLoader2.displayImage(pathImage, preview);
        }
        if(savebt!=null) {
            savebt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(pathImage!=null){
                        file_download(pathImage);
                    }
                }
            });
        }
    }

    public void file_download(String url){
        // This folder is made directly under the external storage root, while the download below
        // is written to a subfolder of the same name inside the public Pictures directory.
        File folder = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY_NAME);
        if(!folder.exists()) {
            folder.mkdirs();
        }

        DownloadManager mManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request mRequest = new DownloadManager.Request(downloadUri);
        // The timestamp gives file names such as IMGyyyyMMdd_HHmmss.jpg in local time, so saves
        // made in different seconds get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // Wi-Fi and mobile data are allowed but roaming is not; the system DownloadManager does
        // the transfer apart from this activity.
        mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Demo")
                .setDescription("Something useful. No, really.")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, IMAGE_DIRECTORY_NAME + "/IMG" + timeStamp + ".jpg");

        mManager.enqueue(mRequest);
        String msg = getResources().getString(R.string.saveimage);
        // The alert appears as soon as the request is queued, not when the download finishes.
        ServiceOperation.dialogExit("Gtrack", msg, this);
    }

    /**
     * Builds and shows a loading dialog that cannot be cancelled and returns it so the caller can
     * close it.
     */
    public ProgressDialog drawProgressDialogs(Context context) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setCancelable(false);
        progress.setTitle(R.string.app_name);
        progress.setMessage(getResources().getString(R.string.loading));
        progress.show();
        return progress;
    }

    /**
     * Must be called before the activity starts; the log line records each path that is set.
     */
    public static void addImage(String linkimage){
        pathImage=linkimage;
        Log.d("hellopathImage","pathImage is "+pathImage);
    }
}
