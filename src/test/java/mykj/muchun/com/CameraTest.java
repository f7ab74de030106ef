/*
 * Runs the live view against the stub Wi-Fi camera, whose frames really decode under native
 * graphics, and against a USB camera simulated through the USB manager shadow. Wi-Fi tests connect
 * from the home screen and open the live view bound to the stored customer's check. They wait for
 * the loading view to go, then inspect pixels, the battery icon, snaps and recordings, reading the
 * stored files back from the database by type. The static STATUS table and the stub.camera.stream
 * property outlive a test, so setUp writes the one back and tearDown clears the other.
 */
package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.usb.IUsbSerialReader;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

import generalplus.com.GPCamLib.CamWrapper;
import mykj.muchun.com.Activity.LuLiveviewActivity;
import mykj.muchun.com.Activity.LuMainActivity;
import mykj.muchun.com.DataCenter.LuDataCenter;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import stubcamera.StubPicture;

/** The live view with the GoPlus Wi-Fi camera and with a USB camera (frames decode for real). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LuMainActivity main;
    private ActivityController<LuLiveviewActivity> controller;
    private LuLiveviewActivity live;
    private int customID;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        customID = TestSupport.storeAlice();
        // STATUS is static, so each test writes these entries back; later steps change entries 2
        // and 29 and expect the screen to react.
        CamWrapper.STATUS[2] = 3;
        CamWrapper.STATUS[28] = 0;
        CamWrapper.STATUS[29] = 0;
    }

    @After
    public void tearDown() {
        // A stream switched off by one test must not reach the next.
        System.clearProperty("stub.camera.stream");
        if (live != null && !live.isFinishing()) {
            // Only a live view still open at the end gets this call; a finished one is left alone.
            live.willReturnBack();
        }
    }

    private void openLiveviewBound() {
        controller = TestSupport.openLiveviewBound(main);
        live = controller.get();
    }

    private void connectGoPlus() throws Exception {
        main = TestSupport.connect("192.168.25.10", "GP-CAM");
    }

    private List<LuLocalFileModel> files(int type) {
        // Type 0 holds photos and type 1 videos for this customer; "" + customID makes the string
        // key that the query takes.
        return TestSupport.db().queryAll("" + customID, type, 1, 10);
    }

    @Test
    public void goPlusStreamIsDecodedAndShownWithTheBatteryAndTheCamerasButton() throws Exception {
        connectGoPlus();
        assertEquals("GP-CAM", ((TextView) main.findViewById(R.id.ssid_textview)).getText().toString());
        openLiveviewBound();
        View loading = live.findViewById(R.id.loading_view);
        View display = live.findViewById(R.id.display_view);
        // The loading view goes once a frame is shown, so pixels are read only after that.
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);

        Bitmap shown = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        display.draw(new Canvas(shown));
        // Samples near the left and right edges at mid height, for example x 20 and 620 in a
        // 640-pixel-wide view. The frame is expected near white on the left and near black on the
        // right, so a blank or mirrored frame fails.
        int left = shown.getPixel(display.getWidth() / 32, display.getHeight() / 2);
        int right = shown.getPixel(display.getWidth() * 31 / 32, display.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.green(left) > 200 && Color.blue(left) > 200);
        assertTrue(Color.red(right) < 60 && Color.green(right) < 60 && Color.blue(right) < 60);
        // double view: the thumbnails stay on screen
        TestSupport.click(live.getSupportActionBar().getCustomView().findViewById(R.id.edit_button));
        TestSupport.assertReachable(live, live.findViewById(R.id.other_snap_layout));
        // the battery is read again a minute later, from the status replies polled meanwhile
        CamWrapper.STATUS[2] = 2;
        // Moves the main looper's clock past the minute the screen waits before it reads the
        // battery again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        ImageView battery = live.findViewById(R.id.battery_imageview);
        TestSupport.waitFor(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == R.mipmap.video_icon_battery_2);

        // The test expects this status change to count as a snap from the camera, giving the
        // success toast and one stored photo.
        CamWrapper.STATUS[29] = 1;
        TestSupport.waitFor(() -> live.getString(R.string.liveview_snap_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, files(0).size());
    }

    @Test
    public void goPlusSnapSavesTheShownFrame() throws Exception {
        connectGoPlus();
        openLiveviewBound();
        TestSupport.waitFor(() -> live.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        int checkID = TestSupport.db().queryCheckListForCustom("" + customID).get(0).checkID;

        TestSupport.click(live.findViewById(R.id.snap_button));
        TestSupport.waitFor(() -> files(0).size() == 1);
        LuLocalFileModel photo = files(0).get(0);
        // The photo is bound to the customer's first check, the one the live view was opened for.
        assertEquals(checkID, photo.checkID);
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(photo.filePath);
        assertEquals(640, saved.getWidth());
        assertTrue(Color.red(saved.getPixel(10, 100)) > 200);
    }

    /** The phone's H.264 encoder, which Robolectric lacks: it hands on each frame it is given. */
    private static void addAvcEncoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // Registers codec info so a lookup for an AVC encoder that takes YUV420 planar input finds
        // one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar}).build())
                .build());
        // Bytes in one YUV420 frame: full-size luma plus two quarter-size chroma planes, so 4x2
        // pixels give 8 + 2 + 2 = 12.
        int frame = StubPicture.WIDTH * StubPicture.HEIGHT * 3 / 2;
        ShadowMediaCodec.addEncoder("c2.android.avc.encoder", new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> {
            ByteBuffer part = in.slice();
            // Copies only what fits, so a smaller output buffer can't overflow; slice leaves the
            // input's own position untouched.
            part.limit(Math.min(in.remaining(), out.remaining()));
            out.put(part);
        }));
    }

    @Test
    public void goPlusRecordMakesAnMp4BoundToTheCheck() throws Exception {
        addAvcEncoder();
        connectGoPlus();
        openLiveviewBound();
        TestSupport.waitFor(() -> live.findViewById(R.id.loading_view).getVisibility() == View.GONE);

        TestSupport.click(live.findViewById(R.id.record_button));
        assertEquals(live.getString(R.string.lu_liveview_record_started), ShadowToast.getTextOfLatestToast());
        // Real time, not the looper's clock, passes between start and stop, so frames can reach
        // the encoder.
        Thread.sleep(1000);
        TestSupport.click(live.findViewById(R.id.record_button));
        TestSupport.waitFor(() -> files(1).size() == 1);
        assertTrue(files(1).get(0).fileName.endsWith(".mp4"));
        assertTrue(new File(files(1).get(0).filePath).length() > 0);
    }

    @Test
    public void goPlusWithoutAStreamRetriesAndStaysUsable() throws Exception {
        System.setProperty("stub.camera.stream", "off");
        connectGoPlus();
        openLiveviewBound();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Real time for the background retries, then the main looper's posted work runs.
        Thread.sleep(3500);
        TestSupport.settle();
        assertEquals(View.VISIBLE, live.findViewById(R.id.loading_view).getVisibility());

        // With no frame ever shown, a snap must fail with a toast while back still works.
        TestSupport.click(live.findViewById(R.id.snap_button));
        TestSupport.waitFor(() -> live.getString(R.string.liveview_snap_failed).equals(ShadowToast.getTextOfLatestToast()));
        live.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(live.isFinishing());
    }

    private UsbDevice attachUsbCamera() {
        // Builds a device record whose serial reader always answers the same serial.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 239, 2, 1,
                "Maker", "USB Camera", "1.0", new android.hardware.usb.UsbConfiguration[0], "SN1",
                false, false, false, false, true).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // Adds the device with permission granted, then announces it the way the system does on
        // attach.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        TestSupport.settle();
        return device;
    }

    @Test
    public void usbCameraShowsOnTheBannerAndItsPreviewTakesPhotosAndVideos() throws Exception {
        TestSupport.wifi("10.0.0.5", "Home");
        main = TestSupport.launch();
        attachUsbCamera();
        assertEquals("USB Device", ((TextView) main.findViewById(R.id.ssid_textview)).getText().toString());
        assertEquals(LuDataCenter.LuDevType_USB, LuDataCenter.getInstance().devType);

        openLiveviewBound();
        TextureView texture = live.findViewById(R.id.uvccamera_textureview);
        assertEquals(View.VISIBLE, texture.getVisibility());
        // No real surface exists under Robolectric, so the test calls the listener itself with a
        // 1280x720 surface.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(LuDataCenter.mUVCCamera.isCameraOpen());
        assertEquals(View.GONE, live.findViewById(R.id.preview_imageview).getVisibility());
        assertEquals("灯光关闭", ((TextView) live.findViewById(R.id.led_state_textview)).getText().toString());

        TestSupport.click(live.findViewById(R.id.snap_button));
        // Unlike the Wi-Fi snap, the USB snap is stored at once, with no wait.
        assertEquals(1, files(0).size());
        assertEquals(live.getString(R.string.liveview_snap_succeed), ShadowToast.getTextOfLatestToast());

        // Moves a second on, so this capture's time differs from the one before.
        TestSupport.nextSecond();
        TestSupport.click(live.findViewById(R.id.record_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.click(live.findViewById(R.id.record_button));
        assertEquals(1, files(1).size());
        assertTrue(new File(files(1).get(0).filePath).length() > 0);

        // a recording that the screen's stop ends leaves the button ready to record again
        TestSupport.nextSecond();
        TestSupport.click(live.findViewById(R.id.record_button));
        // Stopping the screen mid-recording still stores the video and resets the button, so the
        // next click starts a new recording.
        controller.pause().stop();
        assertEquals(2, files(1).size());
        assertFalse(live.findViewById(R.id.record_button).isSelected());
        controller.start().resume();
        TestSupport.click(live.findViewById(R.id.record_button));
        assertTrue(live.findViewById(R.id.record_button).isSelected());
    }

    @Test
    public void detachingTheUsbCameraLeavesTheLiveViewAndClearsTheBanner() throws Exception {
        TestSupport.wifi("10.0.0.5", "Home");
        main = TestSupport.launch();
        UsbDevice device = attachUsbCamera();
        openLiveviewBound();

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        TestSupport.settle();
        // The home screen's connect button shows again once the device is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.connect_button).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog that the detach raised is what closes the live view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(live.isFinishing());
    }
}
