/*
 * Shows the about page: a custom action bar titled with the main_about_title string, a translucent
 * status bar, and the app version from LuUtils in the version text view.
 */
package mykj.muchun.com.Activity;

import android.os.Bundle;
import android.widget.TextView;

import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuUtils;

//关于页面
public class LuAboutActivity extends LuBasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.applayCustomActionBar(getString(R.string.main_about_title));
        this.translucentStatusBar();

        // Runs after setContentView, since setupSubviews looks up version_textview in that layout.
        this.setupSubviews();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        this.bindContentWindowInsets(1);

        TextView versionTextView = (TextView) findViewById(R.id.version_textview);
        versionTextView.setText(LuUtils.getAppVersion(m_context));
    }
}
