/*
 * Opens a page in a WebView by POSTing the device id and an appkey value as a form body, then
 * turns on JavaScript, DOM storage, zoom, plugins and file access. A WebChromeClient adds
 * openFileChooser methods so that a file input on the page opens a chooser. That chooser offers an
 * image picker plus every camera app, each set to write to a new timestamped file under
 * DCIM/browser-photos.
 */
package com.obrinia.gtrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class ShowWeb extends Activity {
    protected WebView myWebView;
    protected String mLink = "";
    protected Context mContext;
    protected Activity mActivity;

    private static final int FILECHOOSER_RESULTCODE = 1;
    final int SELECT_PHOTO = 1;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.webview_activity);
        super.onCreate(savedInstanceState);
        myWebView = (WebView) findViewById(R.id.weblink);
        // The body has the form uuid=<device id>&appkey=<key>, with the id taken from
        // Data.getDeviceId.
        String params = "uuid="+Data.getDeviceId(getApplicationContext(), Data.getActivity(getApplicationContext()))+"&appkey=APP_KEY_PLACEHOLDER";
        // The body is encoded as UTF-8 bytes because postUrl takes the form-encoded request body
        // as a raw byte array.
        myWebView.postUrl("http://10.10.2.73:8084/itrack/RegisterMobile?",EncodingUtils.getBytes(params,"UTF-8"));


        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        settings.setSupportMultipleWindows(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // These methods have no @Override; the one- and three-argument forms pass to the
        // two-argument form and drop the accept type and capture values.
        myWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                openFileChooser(uploadMsg, "");
            }

            // Offers the camera apps (writing to a new file under DCIM) alongside an image picker
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                List<Intent> miscIntents = null;
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoStorageDirectory = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File outFile = new File(
                        photoStorageDirectory.getAbsolutePath() + File.separator + "browser-photos");
                outFile.mkdirs();
                // The file is named after System.currentTimeMillis, so picks made in different
                // milliseconds get different files.
                String photoPath = outFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                Uri outPutFileUri = Uri.fromFile(new File(photoPath));

                PackageManager packageManager = getPackageManager();
                // Finds each activity that can capture an image and gives each one its own
                // explicit intent, all pointing to the same output file, so whichever camera is
                // picked writes there.
                List<ResolveInfo> listCam = packageManager.queryIntentActivities(i, 0);

                miscIntents = new ArrayList<Intent>();
                for (ResolveInfo res : listCam) {
                    String packageName = res.activityInfo.packageName;
                    Intent intent = new Intent(i);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,outPutFileUri);
                    miscIntents.add(intent);
                }

                Intent imageFile = new Intent(Intent.ACTION_GET_CONTENT);
                imageFile.addCategory(Intent.CATEGORY_OPENABLE);
                imageFile.setType("image/*");
                // The chooser's main entry is the GET_CONTENT image picker; EXTRA_INITIAL_INTENTS
                // adds the camera intents as extra choices in the same list.
                Intent chooser = Intent.createChooser(imageFile, "Image Chooser");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, miscIntents
                        .toArray(new Parcelable[] {}));

                // Starts the chooser with request code FILECHOOSER_RESULTCODE, so its result comes
                // back under that code.
                startActivityForResult(chooser, FILECHOOSER_RESULTCODE);

            }

        });

    }
}
