/*
 * Runs one HTTP request off the main thread with Android's AsyncTask and passes the outcome to a
 * ConnectionListener. The URL, form pairs and GET or POST choice come from the constructor; the
 * strings given to execute are not read. doInBackground stores the body in dataServer or sets
 * networkError and dataException, and onPostExecute, on the main thread, turns these into
 * connectionFinish or connectionFail.
 */
package com.obrinia.gtrack.onetracklocation;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONTokener;

public class Connection extends AsyncTask<String, Void, String> {

	private String url;
	public String dataServer;
	public List<NameValuePair> nameValuePairs;
    /**
     * Compared with TYPE_CONNECTION_GET (0) and TYPE_CONNECTION_POST (1); only POST sends
     * nameValuePairs, as a URL-encoded form body.
     */
    public int TYPE_CONNECTION;
    public static int TYPE_CONNECTION_GET = 0;
    public static int TYPE_CONNECTION_POST = 1;
    /**
     * Must be set before the task finishes; when it is null the outcome is dropped.
     */
    public ConnectionListener listener;
    JSONTokener tokener;
    boolean networkError = false;
    private String dataException;

	public Connection(String url, List<NameValuePair> nameValuePairs,
			int tYPE_CONNECTION) {
		this.url = url;
		this.nameValuePairs = nameValuePairs;
		TYPE_CONNECTION = tYPE_CONNECTION;
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected String doInBackground(String... arg0) {

		try {
			
            HttpClient httpClient = new DefaultHttpClient();
            //Set time out 30 sec
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    30000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);

            // Only spaces are encoded, e.g. "a b" becomes "a%20b"; every other character is sent
            // as given.
            url = url.replace(" ", "%20");
            HttpUriRequest httpMethod = null;
            if (TYPE_CONNECTION == TYPE_CONNECTION_GET) {
                httpMethod = new HttpGet(url);
            }
            else if (TYPE_CONNECTION == TYPE_CONNECTION_POST) {
                httpMethod = new HttpPost(url);
                ((HttpPost) httpMethod).setEntity(new UrlEncodedFormEntity(
                        nameValuePairs));
            }

            // Any exception from here up, including a 30000 ms connect or read timeout, skips to
            // the outer catch and marks the request failed.
            HttpResponse httpResponse = httpClient.execute(httpMethod);
            StringBuilder total = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));


            try {

                // readLine drops line breaks, so a multi-line body arrives as one line. A read
                // error goes on to the outer catch, as a failed connection.
                for (String line; (line = rd.readLine()) != null; )
                    total.append(line);

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            dataServer = total.toString();
            rd.close();
            httpClient.getConnectionManager().shutdown();
            networkError = false;
        }

	    catch (Exception e) {
	        dataException = " Exception : " + e;
	        networkError = true;
	    }

		// publishProgress with no values only triggers the empty onProgressUpdate; the fixed
		// "Executed" becomes the result handed to onPostExecute.
		publishProgress();
		return "Executed";
	}


	@Override
	protected void onProgressUpdate(Void... values) {
	}


	
	@Override
	protected void onPostExecute(String result) {

	    // After a failure dataServer is still null and tokener stays null; the tokener is only
	    // created here, so malformed JSON surfaces when the listener reads it.
	    if(dataServer!=null) {
			tokener = new JSONTokener(dataServer);
	    }

		if(networkError){
	        // The error text is "Executed" followed by " Exception : " and the exception's string
	        // form.
	        if(listener!=null) listener.connectionFail(result+dataException);
	    }
	    else {
	        if(listener!=null) listener.connectionFinish(tokener, result, dataServer);
	    }
	}

	/**
	 * AsyncTask.execute accepts one call per instance, so each request needs a new Connection.
	 */
	public void beforeExcute(String... urls) {
		execute(urls);
	}


}
