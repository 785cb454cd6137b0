/*
 * Activity that attaches the shared footer to its layout frame and implements ConnectionListener
 * with empty callbacks, so subclasses override only the responses they need.
 */
package com.obrinia.gtrack;

import android.app.Activity;
import android.os.Bundle;

public class RootActivity extends Activity implements ConnectionListener {
    public FooterActivity foot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        foot = new FooterActivity(this, this);
        foot.setButton(R.id.foot_footer_framelayout);
    }

    @Override
    public void connectionFinish(String respond, String method) {

    }

    @Override
    public void connectionFail(String respond, String method) {

    }


}
