/*
 * Holds the form's state in protected fields that EditData fills and reuses. onCreate takes the
 * point from the "lat" and "lng" extras, binds the views and fills the type spinner from the
 * place_types array. The camera button starts the capture intent; onActivityResult writes the
 * returned bitmap to a JPEG in the app's external Pictures folder and records its file name and
 * file URI. The save button calls the overridable save() and then finish().
 */
package com.obrinia.gtrack.onetracklocation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrinia.gtrack.R;
import com.obrinia.gtrack.comutils.DateTime;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The form for a new place at the point MapMarker hands over as "lat" and "lng": name, type,
 * description, reference no. and a photo from the camera app, kept as a JPEG file. Save stores it
 * for the logged-in user and closes.
 */
public class SaveButton extends Activity {
	/**
	 * Request code for the camera result; EditData uses 2 for its point pick.
	 */
	static final int TAKE_PHOTO = 1;
	protected String lat, lng;
	/**
	 * Empty rather than null until a photo is taken, so a place saved without one stores empty
	 * strings.
	 */
	protected String imglocation = "";
	protected String picname = "";
	protected EditText name, desc, refno;
	protected Spinner type;
	protected ArrayAdapter<String> types;
	protected ImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_form);
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		name = (EditText) findViewById(R.id.place_name);
		desc = (EditText) findViewById(R.id.place_desc);
		refno = (EditText) findViewById(R.id.place_refno);
		photo = (ImageView) findViewById(R.id.place_photo);
		type = (Spinner) findViewById(R.id.place_type);
		// EditData looks up the stored type's position in this same adapter.
		types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.place_types));
		type.setAdapter(types);
		// Shows "lat, lng" as received; a missing extra reads as "null".
		showPoint();

		findViewById(R.id.place_take_photo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			}
		});
		findViewById(R.id.place_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// save catches and logs its own exceptions, so the form closes even when storing
				// failed.
				save();
				finish();
			}
		});
	}

	/**
	 * Called again by EditData after a new point is picked.
	 */
	protected void showPoint() {
		((TextView) findViewById(R.id.place_point)).setText(lat + ", " + lng);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			// With no output URI, ACTION_IMAGE_CAPTURE returns a small bitmap under the "data"
			// extra.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// Each photo taken writes a new file, and the fields then point to the latest one.
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + DateTime.TimeSaveImage() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				// JPEG at quality 90.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// The fields change only after the file is written; if writing throws, the earlier
				// photo fields stay.
				picname = file.getName();
				imglocation = Uri.fromFile(file).toString();
				photo.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The owner comes from the stored "username" and "uid" preferences; any failure is logged and
	 * dropped.
	 */
	protected void save() {
		try {
			MenuTabActivity.helper.adddata(name.getText().toString(), (String) type.getSelectedItem(), lat, lng,
					imglocation, desc.getText().toString(), ManageData.retrievePre(this, "username"),
					ManageData.retrievePre(this, "uid"), picname, refno.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
