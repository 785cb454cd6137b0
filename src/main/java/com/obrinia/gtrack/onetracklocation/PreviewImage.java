/*
 * Displays one image whose path addImage stores in a static field. Call addImage before starting
 * this activity, because onCreate parses pathImage as a Uri and puts it into preview_image.
 */
package com.obrinia.gtrack.onetracklocation;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.obrinia.gtrack.R;

public class PreviewImage extends Activity{
	public static ImageView preview;
	public static String pathImage="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewimg_activity);
		preview= (ImageView)findViewById(R.id.preview_image);
		if(pathImage!=null){
			Uri uri=Uri.parse(pathImage);
			preview.setImageURI(uri);
		}
	}
	public static void addImage(String path){
		pathImage=path;
	}
	
}
