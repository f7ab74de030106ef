/*
 * Reaches the app settings screen from the home screen's About tile and checks its three rows, the
 * preview-quality option list and the About screen. setUp launches the app fresh for each test and
 * keeps the settings controller, so a test can pause and resume the screen. detail reads a row's
 * detail text through TestSupport.row, which builds the row from the adapter when it is not on
 * screen.
 */
package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mykj.muchun.com.Activity.LuAboutActivity;
import mykj.muchun.com.Activity.LuAppSettingActivity;
import mykj.muchun.com.Activity.LuMainActivity;
import mykj.muchun.com.Activity.LuOptionSetActivity;
import mykj.muchun.com.Tools.LuDefaultSetting;

/** Settings from the home screen's About tile: preview quality and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<LuAppSettingActivity> controller;
    private LuAppSettingActivity settings;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // An ordinary network, so the home screen comes up with no camera connected.
        TestSupport.wifi("10.0.0.5", "Home");
        LuMainActivity main = TestSupport.launch();
        TestSupport.click(main.findViewById(R.id.about_layout).findViewById(R.id.clickTextView));
        controller = Robolectric.buildActivity(LuAppSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settings = controller.get();
        list = settings.findViewById(R.id.listview);
    }

    private String detail(int row) {
        return ((TextView) TestSupport.row(list, row).findViewById(R.id.detail_textview)).getText().toString();
    }

    @Test
    public void settingsListThePreviewQualityAndTheAppVersion() {
        // Row 0 shows the preview quality, HD by default, and row 2 shows the app version as
        // V1.0.0(1).
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(settings.getString(R.string.lu_stream_type_hd), detail(0));
        assertEquals("V1.0.0(1)", detail(2));
    }

    @Test
    public void choosingAPreviewQualityStoresItAndShowsIt() {
        TestSupport.clickRow(list, 0);
        LuOptionSetActivity options = TestSupport.next(settings, LuOptionSetActivity.class);
        ListView choices = options.findViewById(R.id.listview);
        assertEquals(3, choices.getAdapter().getCount());
        // Row 0 must lie entirely between the bottom of the action bar and the bottom of the
        // window.
        TestSupport.assertReachable(options, TestSupport.row(choices, 0));
        // The check mark sits only on the stored choice, row 0 (HD).
        assertEquals(View.VISIBLE, TestSupport.row(choices, 0).findViewById(R.id.check_imageview).getVisibility());
        assertEquals(View.GONE, TestSupport.row(choices, 2).findViewById(R.id.check_imageview).getVisibility());

        // Choosing row 2 stores stream type 2, which shows as LD, and closes the option list.
        TestSupport.clickRow(choices, 2);

        assertTrue(options.isFinishing());
        assertEquals(2, LuDefaultSetting.getStreamtype(settings));
        // The settings row shows the new value only after the screen is resumed, which is why the
        // test pauses and resumes it.
        controller.pause().resume();
        assertEquals(settings.getString(R.string.lu_stream_type_ld), detail(0));
    }

    @Test
    public void aboutShowsTheVersionAndGoesBack() {
        TestSupport.clickRow(list, 2);
        LuAboutActivity about = TestSupport.next(settings, LuAboutActivity.class);
        assertEquals("V1.0.0(1)", ((TextView) about.findViewById(R.id.version_textview)).getText().toString());
        assertEquals(about.getString(R.string.main_about_title), ((TextView) about.getSupportActionBar().getCustomView().findViewById(R.id.title_textview)).getText().toString());

        // The back button in the action bar finishes About.
        TestSupport.click(about.getSupportActionBar().getCustomView().findViewById(R.id.back_button));
        assertTrue(about.isFinishing());
    }
}
