/*
 * Test screen whose single button opens ChargeWebActivity on the URL from the test_page_url string
 * resource.
 */
package com.evtator.smartpark_as;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testJumpWebView();
            }
        });
    }

    /**
     * Passes the URL, the type "charge", full screen on and cache off as extras under
     * CommonWebViewActivity keys. An exception while building or starting the intent is only
     * logged, so the tap then does nothing.
     */
    private void testJumpWebView(){
        try{
            Intent intent = new Intent(this, ChargeWebActivity.class );
            intent.putExtra( "CommonWebViewActivity.URL",getString(R.string.test_page_url));
            intent.putExtra("CommonWebViewActivity.TYPE","charge");

            intent.putExtra("CommonWebViewActivity.FULLSCREEN",true );
            intent.putExtra("CommonWebViewActivity.UseCache",false );
            this.startActivity( intent );
        }catch (Exception e){
            Log.d("tester_e",e.getMessage());
        }
    }
}
