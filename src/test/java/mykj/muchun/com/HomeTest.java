/*
 * Launches the home screen through TestSupport and checks its tiles, its camera permission
 * request, exiting with two back presses, and exiting when it leaves the foreground. back() sends
 * a press through the OnBackPressedDispatcher and idles the main looper, so work posted by the
 * press runs before the assertions. Each test starts from newProcess with Wi-Fi set up.
 */
package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import mykj.muchun.com.Activity.LuAppSettingActivity;
import mykj.muchun.com.Activity.LuCustomListActivity;
import mykj.muchun.com.Activity.LuLocalAlbumActivity;
import mykj.muchun.com.Activity.LuMainActivity;

/** Start, exit with back twice, and leaving the foreground. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.wifi("10.0.0.5", "Home");
    }

    private static void back(LuMainActivity main) {
        // Idling runs the toast and any delayed work the press posted.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsTheSplashThenTheHomeScreenWhoseTilesOpenTheirScreens() throws Exception {
        LuMainActivity main = TestSupport.launch();

        TextView title = main.findViewById(R.id.customer_layout).findViewById(R.id.titleTextView);
        assertEquals(main.getString(R.string.main_customer), title.getText().toString());
        ImageView icon = main.findViewById(R.id.liveview_layout).findViewById(R.id.iconImageView);
        // getCreatedFromResId tells which resource the live view tile's icon was loaded from.
        assertEquals(R.mipmap.icon_jian, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.connect_button).getVisibility());
        // The permissions requested at launch include the camera.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains("android.permission.CAMERA"));

        // Each tile's click view starts its own screen, checked by the started component's class
        // name.
        TestSupport.click(main.findViewById(R.id.customer_layout).findViewById(R.id.clickTextView));
        assertEquals(LuCustomListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(main.findViewById(R.id.files_layout).findViewById(R.id.clickTextView));
        assertEquals(LuLocalAlbumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(main.findViewById(R.id.about_layout).findViewById(R.id.clickTextView));
        assertEquals(LuAppSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesEveryScreen() throws Exception {
        LuMainActivity main = TestSupport.launch();

        back(main);
        // The first press only shows the exit prompt.
        assertEquals(main.getString(R.string.global_exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting 2100 ms passes the two-second window, so the next press counts as a first press
        // again; only the third press, right after it, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingTheForegroundExitsTheApp() throws Exception {
        // launchHome returns the controller, so the lifecycle can be driven past resume.
        ActivityController<LuMainActivity> home = TestSupport.launchHome();
        // Stopping the home screen finishes it.
        home.pause().stop();
        assertTrue(home.get().isFinishing());
        home.destroy();
        // After destroy, no registered receiver is a class nested in LuMainActivity.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotEquals(LuMainActivity.class, receiver.getBroadcastReceiver().getClass().getEnclosingClass());
        }
    }
}
