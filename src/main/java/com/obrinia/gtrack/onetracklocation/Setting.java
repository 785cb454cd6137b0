package com.obrinia.gtrack.onetracklocation;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.obrinia.gtrack.R;

/**
 * The language, th or en, that the user's places are sent in. It is kept per user in the notes
 * database's setting table and put into ListInfo.lang.
 */
public class Setting extends Activity {
	private boolean saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		final String uid = ManageData.retrievePre(this, "uid");
		final String username = ManageData.retrievePre(this, "username");

		Cursor c = MenuTabActivity.helper.queryDataFromUid(uid);
		saved = c != null && c.getCount() > 0;
		if (saved) {
			ListInfo.lang = c.getString(c.getColumnIndexOrThrow("result_setting"));
		}
		RadioGroup group = (RadioGroup) findViewById(R.id.setting_lang);
		group.check("th".equals(ListInfo.lang) ? R.id.setting_th : R.id.setting_en);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ListInfo.lang = checkedId == R.id.setting_th ? "th" : "en";
				if (saved) {
					MenuTabActivity.helper.UpdateDataSetting(ListInfo.lang, uid);
				} else {
					saved = MenuTabActivity.helper.InsertDataSetting(ListInfo.lang, username, uid) != -1;
				}
			}
		});
	}
}
