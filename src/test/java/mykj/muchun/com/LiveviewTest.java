/*
 * Drives the home screen, the connection guide and the live view through Robolectric, with the FH
 * camera SDK reporting battery readings and button presses, and checks what each screen shows and
 * what reaches the local database. setUp resets the app's statics, stores the customer Alice and
 * sets the battery reading. The helpers build on each other: connectOnCameraNet puts the phone on
 * the camera's Wi-Fi and waits for the home screen to show it connected, and openLiveviewBound
 * then opens the live view bound to Alice. leaveCameraNet switches to another network and reports
 * the loss to every registered network callback.
 */
package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import com.fh.lib.FHSDK;
import mykj.muchun.com.Activity.LuConnectAPGuideActivity;
import mykj.muchun.com.Activity.LuCustomListActivity;
import mykj.muchun.com.Activity.LuLiveviewActivity;
import mykj.muchun.com.Activity.LuMainActivity;
import mykj.muchun.com.DataCenter.LuDataCenter;
import mykj.muchun.com.DataCenter.LuLocalFileModel;

/** The FH Wi-Fi camera: connecting from the home screen, and the live view with it. */
@RunWith(RobolectricTestRunner.class)
public class LiveviewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LuMainActivity main;
    private ActivityController<LuLiveviewActivity> controller;
    private LuLiveviewActivity live;
    /**
     * Alice's id from setUp; files and queryCheckListForCustom take it as a string.
     */
    private int customID;

    @Before
    public void setUp() throws Exception {
        // Runs before storeAlice because it clears the statics, the database helper's
        // g_localFileDB among them, that storeAlice and db() then go through.
        TestSupport.newProcess();
        customID = TestSupport.storeAlice();
        // The first battery reading; the live view test expects the third battery icon for 3600
        // and later lowers the reading to 3300.
        FHSDK.batteryMillivolts = 3600;
    }

    private void connectOnCameraNet() throws Exception {
        main = TestSupport.connect("172.88.52.10", "CAM-FH");
    }

    private void openLiveviewBound() throws Exception {
        connectOnCameraNet();
        controller = TestSupport.openLiveviewBound(main);
        live = controller.get();
        // Advances the main looper's clock by 300 ms, so tasks posted or delayed within that time
        // run before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The phone leaves the camera's Wi-Fi for another network. */
    private void leaveCameraNet() throws Exception {
        TestSupport.wifi("10.0.0.5", "Home");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Changing the Wi-Fi info fires no callback on its own, so onLost is delivered by hand to
        // each callback the app registered, with the current active network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        // Gives the app's reaction to the loss 900 ms of main-looper time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    private List<LuLocalFileModel> files(int type) {
        // Type 0 selects photos and 1 videos, matching how TestSupport.storeFile writes them.
        return TestSupport.db().queryAll("" + customID, type, 1, 10);
    }

    @Test
    public void connectingOnTheCameraNetShowsItsNameAndLeavingTheNetDropsIt() throws Exception {
        connectOnCameraNet();
        assertEquals("CAM-FH", ((TextView) main.findViewById(R.id.ssid_textview)).getText().toString());
        assertEquals(LuDataCenter.LuDevType_FH, LuDataCenter.getInstance().devType);

        leaveCameraNet();
        // A single settle is not enough here: waitFor keeps running the looper until the home
        // screen's update, which may come from another thread's work, brings back the connect
        // button.
        TestSupport.waitFor(() -> main.findViewById(R.id.connect_button).getVisibility() == View.VISIBLE);
        assertEquals(LuDataCenter.LuDevType_Unknown, LuDataCenter.getInstance().devType);
    }

    @Test
    public void offTheCameraNetTheGuideOpensTheWiFiSettingsAndConnectsOnReturn() throws Exception {
        // Starts on an ordinary network, so the home screen offers connect_button rather than a
        // connected camera.
        TestSupport.wifi("10.0.0.5", "Home");
        ActivityController<LuMainActivity> home = TestSupport.launchHome();
        main = home.get();
        TestSupport.click(main.findViewById(R.id.connect_button));
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<LuConnectAPGuideActivity> guideController =
                Robolectric.buildActivity(LuConnectAPGuideActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Pauses and stops the home screen, as the system does while the guide covers it.
        home.pause().stop();
        LuConnectAPGuideActivity guide = guideController.get();
        assertEquals(guide.getString(R.string.lu_connect_guide_title), ((TextView) guide.findViewById(R.id.title_textview)).getText().toString());

        TestSupport.click(guide.findViewById(R.id.confirm_button));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        guideController.pause().stop();
        // Leaving for the settings screen must finish neither activity, since both have to be
        // alive to handle the return.
        assertFalse(guide.isFinishing() || main.isFinishing());
        // Coming back while still on the Home network makes the guide's connect fail, and the
        // failure appears as a prompt dialog carrying the failed tip.
        guideController.restart().start().resume();
        // The three conditions are chained with && so the check does not throw while the dialog or
        // its tip view is not yet there.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogPromptTip) != null
                && guide.getString(R.string.lu_main_connect_failed_tip).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogPromptTip)).getText().toString()));
        TestSupport.clickDialog(R.id.lxDialogPromptCommitBtn);

        TestSupport.click(guide.findViewById(R.id.confirm_button));
        // This time the Wi-Fi is set to the camera's before the guide resumes, so the connect
        // succeeds: the guide finishes, a success toast appears and the device type becomes FH.
        TestSupport.wifi("172.88.52.10", "CAM-FH");
        guideController.pause().stop().restart().start().resume();
        TestSupport.waitFor(guide::isFinishing);
        assertEquals(guide.getString(R.string.lu_main_connect_succeed_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(LuDataCenter.LuDevType_FH, LuDataCenter.getInstance().devType);
    }

    @Test
    public void theLiveViewBindsACustomerAndShowsTheCamerasPicture() throws Exception {
        openLiveviewBound();
        // openLiveviewBound picked row 0 of the customer list, which is Alice, the only customer
        // stored. Her name in the title and her single new check record both show the binding.
        assertEquals("Alice", ((TextView) live.getSupportActionBar().getCustomView().findViewById(R.id.title_textview)).getText().toString());
        assertEquals(1, TestSupport.db().queryCheckListForCustom("" + customID).size());
        assertEquals(View.GONE, live.findViewById(R.id.preview_imageview).getVisibility());
        ImageView battery = live.findViewById(R.id.battery_imageview);
        // 3600 mV from setUp gives the third battery icon. waitFor is used because the icon may be
        // set only after a few looper passes.
        TestSupport.waitFor(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.mipmap.video_icon_battery_3);
        // the battery is read again a minute later
        FHSDK.batteryMillivolts = 3300;
        // 61 s rather than exactly 60 makes sure the timed reading falls inside the advanced
        // window. That reading now sees 3300 mV and shows the first battery icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.mipmap.video_icon_battery_1);

        assertEquals(View.GONE, live.findViewById(R.id.snap_layout_1).getVisibility());
        // The action bar's edit button reveals the row of snap thumbnails.
        TestSupport.click(live.getSupportActionBar().getCustomView().findViewById(R.id.edit_button));
        assertEquals(View.VISIBLE, live.findViewById(R.id.snap_layout_1).getVisibility());

        // The landscape qualifier and the new Configuration passed to the controller drive the
        // activity's response to rotation. In landscape the action bar is hidden and the root
        // turns black.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        assertFalse(live.getSupportActionBar().isShowing());
        assertEquals(ContextCompat.getColor(live, R.color.colorBlack), ((ColorDrawable) live.findViewById(R.id.ll_root).getBackground()).getColor());
    }

    @Test
    public void leavingTheCustomerListUnboundAsksFirst() throws Exception {
        connectOnCameraNet();
        // The live view is opened by hand rather than through openLiveviewBound, so the test can
        // leave the customer list without choosing a row.
        TestSupport.click(main.findViewById(R.id.liveview_layout).findViewById(R.id.clickTextView));
        live = Robolectric.buildActivity(LuLiveviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // OK on the live view's prompt opens the customer list.
        TestSupport.clickDialog(R.id.lxDialogPromptCommitBtn);
        LuCustomListActivity list = TestSupport.next(live, LuCustomListActivity.class);

        // The first child of title_layout acts as the back control. Leaving this way first shows a
        // prompt, and the list stays open.
        TestSupport.click(((android.view.ViewGroup) list.findViewById(R.id.title_layout)).getChildAt(0));
        assertFalse(list.isFinishing());
        // Only confirming that prompt finishes the list.
        TestSupport.clickDialog(R.id.lxDialogPromptCommitBtn);
        assertTrue(list.isFinishing());
    }

    @Test
    public void snapAndTheCamerasButtonSavePhotosBoundToTheCheck() throws Exception {
        openLiveviewBound();
        // The check record that openLiveviewBound created for Alice; every saved photo must carry
        // its id.
        int checkID = TestSupport.db().queryCheckListForCustom("" + customID).get(0).checkID;
        ImageView thumb = live.findViewById(R.id.snap_imageview_1);
        assertEquals(R.mipmap.icon_pai_def, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        // A snap saves a photo file with content, adds a type-0 row tied to the check and replaces
        // the default thumbnail.
        TestSupport.click(live.findViewById(R.id.snap_button));
        assertEquals(live.getString(R.string.liveview_snap_succeed), ShadowToast.getTextOfLatestToast());
        List<LuLocalFileModel> photos = files(0);
        assertEquals(1, photos.size());
        assertEquals(checkID, photos.get(0).checkID);
        assertTrue(new File(photos.get(0).filePath).length() > 0);
        assertNotEquals(R.mipmap.icon_pai_def, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        // Times are stored to the second, so waiting one second keeps this photo's time distinct
        // from the first one's.
        TestSupport.nextSecond();
        // Button 0 pressed through the SDK saves a photo just as the snap button does, bringing
        // the count to two.
        FHSDK.pressButton(0);
        TestSupport.settle();
        assertEquals(2, files(0).size());
        TestSupport.nextSecond();
        FHSDK.pressButton(0);
        TestSupport.settle();
        assertEquals(2, files(0).size());
    }

    @Test
    public void aSnapBeforeTheFirstFrameFails() throws Exception {
        connectOnCameraNet();
        TestSupport.click(main.findViewById(R.id.liveview_layout).findViewById(R.id.clickTextView));
        // Only create() and start(), with no resume, so the screen exists before any frame has
        // arrived. snapBtnAction is then called directly with a null view.
        live = Robolectric.buildActivity(LuLiveviewActivity.class, shadowOf(main).getNextStartedActivity()).create().start().get();
        live.snapBtnAction(null);
        assertEquals(live.getString(R.string.liveview_snap_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordWritesAVideoBoundToTheCheck() throws Exception {
        openLiveviewBound();
        View flag = live.findViewById(R.id.record_flag_imageview);
        // Starting a recording shows the record flag, and after 500 ms of looper time the flag is
        // hidden again while recording continues.
        TestSupport.click(live.findViewById(R.id.record_button));
        assertEquals(live.getString(R.string.lu_liveview_record_started), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, flag.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, flag.getVisibility());

        // The second tap stops the recording and stores one type-1 row whose file has content.
        TestSupport.click(live.findViewById(R.id.record_button));
        assertEquals(live.getString(R.string.lu_liveview_record_stoped), ShadowToast.getTextOfLatestToast());
        List<LuLocalFileModel> videos = files(1);
        assertEquals(1, videos.size());
        assertTrue(new File(videos.get(0).filePath).length() > 0);
    }

    @Test
    public void aDisconnectedCameraShowsTheDialogWhoseOkLeaves() throws Exception {
        openLiveviewBound();
        // Losing the camera's network while the live view is open raises an androidx AlertDialog
        // with the disconnected message. Its positive button finishes the activity.
        leaveCameraNet();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(live.getString(R.string.liveview_device_disconnected), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(live.isFinishing());
    }
}
