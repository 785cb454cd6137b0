/*
 * Shows the alert layout as a RootActivity that also acts as a ConnectionListener.
 */
package com.obrinia.gtrack;

import android.os.Bundle;

public class Alert extends RootActivity implements ConnectionListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  setContentView(R.layout.alert);
		  super.onCreate(savedInstanceState);
	}
	

}
