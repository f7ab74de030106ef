/*
 * Shows the splash layout, picks a language-specific logo from the locale, and after a 1500 ms
 * delayed message opens the main activity. The logo view is set to GONE after its image is chosen.
 */
package mykj.muchun.com.Activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuUtils;

public class SplashActivity extends LuBasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        translucentStatusBar(true);

        bindContentWindowInsets(-1);

        String lang = getResources().getConfiguration().locale.getLanguage();
        // Chinese and Korean locales get their own logo image. Other languages keep the layout's
        // default.
        if (lang.endsWith("zh")) {
            ((ImageView) findViewById(R.id.logo_imageview)).setImageResource(R.mipmap.starting_top_zh);
        }
        else if (lang.endsWith("ko")) {
            ((ImageView) findViewById(R.id.logo_imageview)).setImageResource(R.mipmap.starting_top_ko);
        }
        findViewById(R.id.logo_imageview).setVisibility(View.GONE);
        Log.d(TAG, "onCreate ....LuBasicApplication ");
        mUIHandler.sendEmptyMessageDelayed(0,1500);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // The message content is ignored: any message delivered here opens LuMainActivity.
        LuUtils.gotoActivity(m_context,LuMainActivity.class,null);
    }

}
