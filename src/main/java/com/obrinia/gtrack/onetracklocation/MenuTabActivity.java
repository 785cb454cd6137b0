/*
 * Builds the main tabbed screen, with Search, Add and Setting tabs hosting ListInfo, MapMarker and
 * Setting, plus a footer navigator. onCreate creates the static NotesHelper, adds the tabs,
 * selects the footer image and binds FooterActivity to the footer frame layout. onResume recreates
 * helper each time the screen comes back.
 */
package com.obrinia.gtrack.onetracklocation;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obrinia.gtrack.FooterActivity;
import com.obrinia.gtrack.R;
import com.obrinia.gtrack.comutils.NotesHelper;

@SuppressWarnings("unused")
public class MenuTabActivity extends TabActivity {

	/**
	 * Static, so other classes can reach it. It is replaced in onCreate and in every onResume.
	 */
	public static NotesHelper helper;
	public FooterActivity foot;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_menutab);

		helper = new NotesHelper(this);
		
		setTabs();
		// #########################################################
		// ## Select footer image
		// #########################################################
	    ImageView textImageView = (ImageView) this.findViewById(R.id.footer_menu_imageview);
	    textImageView.setImageResource(R.drawable.menu5);
	    // #################################################################
	    // ## Activate Navigator
	    // #################################################################
	    foot=new FooterActivity(this, this);
	    foot.setButton(R.id.foot_footer_framelayout);
	    
	}
	@Override
	  public boolean onTouchEvent(MotionEvent event) {
	    // A touch that no view consumes hides the soft keyboard of the focused view.
	    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    View focus = getCurrentFocus();
	    if (focus != null) {
	    	imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	    }
	    return true;
	  }
	
	private void setTabs() {
			// The call order sets the tab order, and the first tab, Search, is the one shown at
			// start.
			addTab(R.drawable.search_selector, ListInfo.class, "Search");
			addTab(R.drawable.add_selector, MapMarker.class, "Add");
			addTab(R.drawable.setting_selector, Setting.class, "Setting");
	}

	/**
	 * Each tab runs clazz as its own activity. The spec tag is prefixed with "tab", so "Add" gives
	 * "tabAdd". The indicator is inflated from tab_indicator without attaching it, then gets the
	 * label and icon.
	 */
	private void addTab(int iconid, Class<?> clazz, String tag) {
		TabHost tabHost = getTabHost();
		// Create tab and set content for tab
		Intent intent = new Intent(this, clazz);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + tag);
		
		View tabChild = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false );
		((TextView)tabChild.findViewById(R.id.title)).setText(tag);
		((ImageView)tabChild.findViewById(R.id.icon)).setImageResource(iconid);
		spec.setIndicator(tabChild);
		spec.setContent(intent);

		// Add tab to TabHost
		tabHost.addTab(spec);
	}

	// ON RESUME
	@Override
	public void onResume() {
		super.onResume();
		helper = new NotesHelper(this);
	}
	
}
