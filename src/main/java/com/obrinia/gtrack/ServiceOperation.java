/*
 * Runs one HTTP request off the main thread and hands the response body to a RootActivity. A
 * caller sets url, and optionally nameValuePairs (which turns the request into a form POST) and
 * ac, then calls beforeExcute with a tag string. That shows a progress dialog and starts the task.
 * doInBackground stores the body in responseBody. onPostExecute closes the dialog, then shows a
 * connection error or calls ac.connectionFinish with the body and the tag. Static helpers build
 * the loading, alert and OK/Cancel dialogs used elsewhere.
 */
package com.obrinia.gtrack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONTokener;

class ServiceOperation extends AsyncTask<String, Void, String> {
    JSONTokener tokener;
    /**
     * Receives connectionFinish; when null, no progress dialog is shown and the response is not
     * delivered.
     */
    public RootActivity ac;
    String responseBody;
    ProgressDialog dialog;
    /**
     * Set by the socket, unknown-host, protocol and other IO exceptions; any other exception
     * leaves it false, so onPostExecute still calls connectionFinish, with responseBody possibly
     * null.
     */
    boolean networkError = false;
    public String url;
    public List<NameValuePair> nameValuePairs;

    final static String AppName = "Gtrack";

    public ServiceOperation() {
    }

    /**
     * The first argument becomes the tag passed back as the method argument of connectionFinish.
     * An AsyncTask can run only once, so each request needs a new ServiceOperation.
     */
    public void beforeExcute(String... url) {
        if (dialog != null) {
            dialog.cancel();
        }

        if (ac != null) {
            dialog = drawProgressDialogs(ac);
        }
        execute(url);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Void... params) {

    }

    @Override
    protected String doInBackground(String... strings) {

        publishProgress();

        try {

            // instantiate new HTTP Client
            HttpClient httpclient = new DefaultHttpClient(); // Create HttpClient

            // Connecting and waiting for data each time out after 10000 ms; a timeout arrives as
            // an IOException and sets networkError.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
            // get method , post method

            HttpRequestBase httpreq = null;
            // A null pair list means a GET on url; otherwise the pairs are form-encoded into the
            // POST body.
            if (nameValuePairs == null) {
                httpreq = new HttpGet(url);
            } else {
                httpreq = new HttpPost(url);
                ((HttpPost) httpreq).setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }
            Log.v("hello", "url" + " " + httpreq.getMethod() + " " + httpreq.getURI().getPath());

            HttpResponse response = httpclient.execute(httpreq);
            HttpEntity entity = response.getEntity();

            // Reads the whole body as a string; the client is created per request, so its
            // connection manager is shut down once the body is read.
            responseBody = EntityUtils.toString(entity);
            httpclient.getConnectionManager().shutdown();
            Log.v("hello", "respond" + " " + responseBody);

        } catch (SocketException e) {
            networkError = true;

        } catch (UnknownHostException e) {
            networkError = true;

        } catch (ClientProtocolException e) {
            networkError = true;
            e.printStackTrace();
        } catch (IOException e) {
            networkError = true;
            e.printStackTrace();
        } catch (Exception e) {
            Log.v("hello", "error" + " " + e);
        }
        // Returns the tag, not the body; onPostExecute receives it as result and forwards it so
        // the listener can tell which call finished.
        return strings[0];
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (dialog != null) {
                dialog.cancel();
            }

            // On a network error the listener is not called and an alert is shown on ac instead;
            // dialogExit returns at once if ac is null.
            if (networkError == true) {
                Log.v("hello", "net error book" + result);
                dialogExit(AppName, "Could not connect to server. please check internet connection", ac);
            }
            else {
                if (ac != null) {
                    ac.connectionFinish(responseBody, result);
                }
            }


        } catch (Exception e) {
            // Exceptions thrown by the listener end up here and are only printed.
            e.printStackTrace();
        }

    }

    /**
     * Static, so callers can show the same loading dialog without a task; it cannot be cancelled
     * by the user, so the caller must close it.
     */
    public static ProgressDialog drawProgressDialogs(Context act) {
        ProgressDialog dialog;

        dialog = new ProgressDialog(act);
        dialog.setCancelable(false);
        dialog.setTitle("Gtrack");
        dialog.setIcon(R.drawable.icon);
        dialog.setMessage("Loading...");
        dialog.show();
        return dialog;
    }

    /**
     * Shows an alert that cannot be cancelled and whose OK button only closes it; does nothing
     * when act is null.
     */
    public static void dialogExit(String title, String msg, Context act) {
        if (act == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(msg)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Like dialogExit with an added Cancel button: click runs on OK, and Cancel only closes the
     * dialog.
     */
    public static void dialogSelect(String title, String msg, Context act,
                                    DialogInterface.OnClickListener click) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(msg)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton("OK", click)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
