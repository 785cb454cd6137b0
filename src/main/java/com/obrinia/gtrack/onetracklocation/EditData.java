/*
 * Reuses SaveButton's form and its protected fields: the parent's onCreate builds the views, then
 * this one fills them from the extras of the row being edited. The pick-point button sends the row
 * id and current point to MapShowMarker, and a confirmed result replaces lat and lng. save is
 * overridden to update the row by int_id instead of adding one, while the camera result still goes
 * through the parent handler.
 */
package com.obrinia.gtrack.onetracklocation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obrinia.gtrack.R;

/**
 * SaveButton's form filled from the row ListInfo hands over. A new point comes from MapShowMarker,
 * the photo opens in PreviewImage, and Save rewrites the row.
 */
public class EditData extends SaveButton {
	/**
	 * Differs from SaveButton.TAKE_PHOTO (1), so onActivityResult can tell the two results apart.
	 */
	static final int PICK_POINT = 2;
	private String int_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first: it sets the layout, reads lat and lng, and creates name, desc, refno,
		// type and types, which the lines below use.
		super.onCreate(savedInstanceState);
		Intent extras = getIntent();
		int_id = extras.getStringExtra("int_id");
		// Replaces the parent's empty defaults; a missing extra gives null here, which the check
		// below allows for.
		imglocation = extras.getStringExtra("img");
		picname = extras.getStringExtra("picname");
		name.setText(extras.getStringExtra("name"));
		desc.setText(extras.getStringExtra("desc"));
		refno.setText(extras.getStringExtra("refno"));
		// ArrayAdapter.getPosition finds the stored type text by equals among the place_types
		// entries.
		type.setSelection(types.getPosition(extras.getStringExtra("type")));
		// A row with a null or empty path keeps the view's default image.
		if (imglocation != null && imglocation.length() > 0) {
			photo.setImageURI(Uri.parse(imglocation));
		}

		photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hands the path to PreviewImage through its static addImage before starting it.
				PreviewImage.addImage(imglocation);
				startActivity(new Intent(EditData.this, PreviewImage.class));
			}
		});
		View pickPoint = findViewById(R.id.place_pick_point);
		pickPoint.setVisibility(View.VISIBLE);
		pickPoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(EditData.this, MapShowMarker.class);
				intent.putExtra("id", int_id);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				startActivityForResult(intent, PICK_POINT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the old point in place.
		if (requestCode == PICK_POINT && resultCode == RESULT_OK) {
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
			// Refreshes the point label from the new lat and lng.
			showPoint();
		}
	}

	@Override
	protected void save() {
		// The user and uid come from this screen's extras, whereas SaveButton.save reads them from
		// the stored preferences.
		MenuTabActivity.helper.Editmatching(int_id, name.getText().toString(), (String) type.getSelectedItem(), lat, lng,
				desc.getText().toString(), getIntent().getStringExtra("user"), getIntent().getStringExtra("uid"),
				picname, imglocation, refno.getText().toString());
	}
}
