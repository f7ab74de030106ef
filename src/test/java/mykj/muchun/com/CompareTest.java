/*
 * Drives the compare screen under Robolectric with native graphics, reaching it the way a user
 * does: from a customer's form, into a check's detail, then that detail's Compare button. setUp
 * stores one customer with three checks, files bound to the first two checks, and one picture
 * bound to no customer. Each test calls openCompare first, then inspects the compare items, their
 * pagers and the action bar. The tests cover which check fills the first item, the picker behind
 * each item's button, zooming across an orientation change, and the snapshot offered to a share
 * chooser.
 */
package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mykj.muchun.com.Activity.LuAddCustomtActivity;
import mykj.muchun.com.Activity.LuCheckInfoDetailActivity;
import mykj.muchun.com.Activity.LuCompareActivity;
import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.Tools.LuFileManager;
import mykj.muchun.com.View.LuCompareItemView;

/** Comparing a customer's checks side by side, from a check's detail (pictures decode for real). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompareTest {
    /**
     * Set in setUp and read by openCompare and the assertions; controller drives the compare
     * screen's lifecycle in the orientation and snapshot tests, and compare is replaced by the
     * second screen in the first test.
     */
    private int customID;
    private LuCheckInfoModel first, second;
    private ActivityController<LuCompareActivity> controller;
    private LuCompareActivity compare;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        customID = TestSupport.storeAlice();
        // The first check gets two pictures stored with type 0 and an .mp4 stored with type 1; the
        // first test expects only two pages for this check, so the type 1 file does not become a
        // page.
        first = TestSupport.db().insertCheckInfo("" + customID);
        TestSupport.storeFile("a1.jpg", 0, customID, first.checkID, 3000000L);
        TestSupport.storeFile("a2.jpg", 0, customID, first.checkID, 2000000L);
        TestSupport.storeFile("a3.mp4", 1, customID, first.checkID, 1000000L);
        // The checks are stored a second apart through nextSecond, so each is later than the one
        // before.
        TestSupport.nextSecond();
        second = TestSupport.db().insertCheckInfo("" + customID);
        TestSupport.storeFile("b1.jpg", 0, customID, second.checkID, 4000000L);
        TestSupport.nextSecond();
        // The third check gets no files at all.
        TestSupport.db().insertCheckInfo("" + customID);
        // Stored with -1 for both customer and check, this picture is bound to neither; the picker
        // offers it as the free-pictures row.
        TestSupport.storeFile("free.jpg", 0, -1, -1, 5000000L);
    }

    /** The first check's detail, then its Compare button; the screens below stop, as on a phone. */
    private void openCompare() {
        // detailMode 1 opens the customer form read-only; CustomerTest shows its fields disabled
        // in this mode.
        Intent intent = new Intent().putExtra("detailMode", 1).putExtra("customID", customID);
        ActivityController<LuAddCustomtActivity> customer = Robolectric.buildActivity(LuAddCustomtActivity.class, intent).setup();
        TestSupport.clickRow((ListView) customer.get().findViewById(R.id.listview), 10);
        // The detail screen is built from the intent the customer screen actually started, so it
        // receives exactly the extras the app set.
        ActivityController<LuCheckInfoDetailActivity> detail = Robolectric.buildActivity(LuCheckInfoDetailActivity.class, shadowOf(customer.get()).getNextStartedActivity()).setup();
        // The detail screen keeps its check in the static mCheckInfoModel; this confirms that the
        // row clicked above opened the first check.
        assertEquals(first.checkID, LuCheckInfoDetailActivity.mCheckInfoModel.checkID);
        TestSupport.click(detail.get().findViewById(R.id.compare_button));
        controller = Robolectric.buildActivity(LuCompareActivity.class, shadowOf(detail.get()).getNextStartedActivity()).setup();
        compare = controller.get();
        // The two lower screens are paused and stopped only after compare is set up, as on a
        // device once a screen is covered.
        customer.pause().stop();
        detail.pause().stop();
    }

    /**
     * Looks the compare item up in the compare screen's own view tree.
     */
    private LuCompareItemView item(int id) {
        return compare.findViewById(id);
    }

    /**
     * Each compare item pages its pictures in a ViewPager with the same id, so the lookup goes
     * through the item.
     */
    private ViewPager pages(int id) {
        return item(id).findViewById(R.id.viewpager);
    }

    /** Two fingers set down on the view half as far apart as {@code from}, then moved to {@code from} and {@code to}. */
    private static void pinch(View view, float from, float to) {
        // Distance between the two fingers at each of six steps. For pinch(view, 400, 600): the
        // first finger lands at the centre, the second lands 200 apart, they spread to 400, then
        // to 600, and both lift at 600.
        float[] spans = {0, from / 2, from, to, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP};
        for (int step = 0; step < actions.length; step++) {
            // The first down and the last up have one pointer; the four steps between carry both.
            int fingers = step == 0 || step == 5 ? 1 : 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
            for (int i = 0; i < fingers; i++) {
                props[i] = new MotionEvent.PointerProperties();
                props[i].id = i;
                props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[i] = new MotionEvent.PointerCoords();
                // The fingers sit symmetrically about the view's centre: finger 0 is span/2 to the
                // left, finger 1 span/2 to the right, both at mid-height.
                coords[i].x = view.getWidth() / 2f + (i == 0 ? -1 : 1) * spans[step] / 2;
                coords[i].y = view.getHeight() / 2f;
            }
            // Only step 4, the pointer-up with two fingers, gets pointer index 1 shifted into the
            // action, so the second finger is the one lifted before the final up.
            int action = actions[step] | (fingers == 2 && step > 3 ? 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : 0);
            long now = SystemClock.uptimeMillis();
            // Down time and event time are the same; each event goes straight to the view's
            // dispatchTouchEvent.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /**
     * Maps the drawable's bounds through the image matrix to get the on-screen width, so FIT_XY
     * and MATRIX scaling can be compared in pixels.
     */
    private static float shownWidth(ImageView view) {
        RectF shown = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(shown);
        return shown.width();
    }

    /**
     * An item's delete_btn opens the customer form in detailMode 2, the picking list; the form is
     * built from that intent so its row clicks return the pick to this compare screen.
     */
    private LuAddCustomtActivity pick(int itemId) {
        TestSupport.click(item(itemId).findViewById(R.id.delete_btn));
        Intent intent = shadowOf(compare).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("detailMode", 0));
        return Robolectric.buildActivity(LuAddCustomtActivity.class, intent).setup().get();
    }

    @Test
    public void theCheckHandedInFillsTheFirstItemWithItsPictures() {
        openCompare();
        // The custom action bar's title shows the customer's name.
        assertEquals("Alice", ((TextView) compare.getSupportActionBar().getCustomView().findViewById(R.id.title_textview)).getText().toString());
        // Two pages: the two .jpg files of the first check, without the .mp4.
        assertEquals(2, pages(R.id.itemview0).getAdapter().getCount());
        // A filled item hides its default picture, while the empty second item still shows it.
        assertEquals(View.GONE, item(R.id.itemview0).findViewById(R.id.default_imageview).getVisibility());
        assertEquals(View.VISIBLE, item(R.id.itemview1).findViewById(R.id.default_imageview).getVisibility());
        pages(R.id.itemview0).setCurrentItem(1);
        assertEquals(1, pages(R.id.itemview0).getCurrentItem());

        // another customer's Compare, from their detail, starts with no check
        TestSupport.db().insertCustomInfo("Bob", "40", "1", "13900002222", "South", "2 Road");
        // Bob's id is read back through a name search, since insertCustomInfo's result is not
        // used.
        int bob = TestSupport.db().searchCustom("Bob").get(0).customID;
        TestSupport.db().insertCheckInfo("" + bob);
        Intent intent = new Intent().putExtra("detailMode", 1).putExtra("customID", bob);
        LuAddCustomtActivity customer = Robolectric.buildActivity(LuAddCustomtActivity.class, intent).setup().get();
        ListView form = customer.findViewById(R.id.listview);
        // In detail mode, the confirm button in the form's last row opens Compare.
        TestSupport.click(TestSupport.row(form, form.getAdapter().getCount() - 1).findViewById(R.id.confirm_button));
        compare = TestSupport.next(customer, LuCompareActivity.class);
        assertEquals("Bob", ((TextView) compare.getSupportActionBar().getCustomView().findViewById(R.id.title_textview)).getText().toString());
        // Opened from the form rather than a check, Bob's compare starts with its first item
        // empty.
        assertEquals(View.VISIBLE, item(R.id.itemview0).findViewById(R.id.default_imageview).getVisibility());
    }

    @Test
    public void anItemPicksACheckNotShownElsewhereOrTheUnboundPictures() {
        openCompare();
        LuAddCustomtActivity picker = pick(R.id.itemview1);
        ListView rows = picker.findViewById(R.id.listview);
        // With the first check already shown in item 0, item 1's picker lists four rows, and row 1
        // is the free-pictures entry.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals(picker.getString(R.string.main_customer_compare_free_picture),
                ((TextView) TestSupport.row(rows, 1).findViewById(R.id.title_textview)).getText().toString());
        // The free-pictures row must be reachable on the picker's screen.
        TestSupport.assertReachable(picker, TestSupport.row(rows, 1));
        TestSupport.clickRow(rows, 0);
        // Clicking row 0 leaves the picker open; clicking row 3 picks the second check and
        // finishes it.
        assertFalse(picker.isFinishing());
        TestSupport.clickRow(rows, 3);
        assertTrue(picker.isFinishing());
        // Item 1 now holds the second check, with its single picture as its only page.
        assertEquals(second.checkID, item(R.id.itemview1).mCheckModel.checkID);
        assertEquals(1, pages(R.id.itemview1).getAdapter().getCount());

        picker = pick(R.id.itemview2);
        rows = picker.findViewById(R.id.listview);
        // With both checks that have files now shown, item 2's picker has two rows, and row 1 is
        // still the free pictures.
        assertEquals(2, rows.getAdapter().getCount());
        TestSupport.clickRow(rows, 1);
        // The picked model is flagged isFreePictures and pages the one unbound picture.
        assertTrue(item(R.id.itemview2).mCheckModel.isFreePictures);
        assertEquals(1, pages(R.id.itemview2).getAdapter().getCount());

        picker = pick(R.id.itemview3);
        // After the other items have made their picks, the fourth item's picker has no rows.
        assertEquals(0, ((ListView) picker.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void fullScreenTurnsToLandscapeOnBlackAndBack() throws Exception {
        // 16:9 pictures, stretched over their slot in full screen
        for (String name : new String[]{"a1.jpg", "a2.jpg"}) {
            // Overwrites the first check's two pictures with real 160×90 JPEGs, so native graphics
            // decodes a 16:9 picture into the zoom view.
            try (FileOutputStream out = new FileOutputStream(LuFileManager.IMAGE_FILE_PATH + name)) {
                Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        openCompare();
        ImageView picture = pages(R.id.itemview0).getChildAt(0).findViewById(R.id.zoom_image_view);
        // Spreading from 400 to 600 zooms the picture, which switches it to MATRIX scaling.
        pinch(picture, 400, 600);
        assertEquals(ImageView.ScaleType.MATRIX, picture.getScaleType());
        // The action bar's edit button enters full screen by requesting sensor landscape.
        TestSupport.click(compare.getSupportActionBar().getCustomView().findViewById(R.id.edit_button));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, compare.getRequestedOrientation());

        // Robolectric does not rotate by itself: the qualifier change plus configurationChange
        // deliver the turn, and idling runs the work posted for it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idle();
        // In landscape the action bar is hidden and the root turns black.
        assertFalse(compare.getSupportActionBar().isShowing());
        assertEquals(ContextCompat.getColor(compare, R.color.colorBlack), ((ColorDrawable) compare.findViewById(R.id.ll_root).getBackground()).getColor());
        // turning stretches the picture over the slot anew; a small pinch grows it by the pinch's factor
        assertEquals(ImageView.ScaleType.FIT_XY, picture.getScaleType());
        // The width of the picture stretched over its slot, used as the baseline for the zoom
        // checks.
        float slot = shownWidth(picture);
        pinch(picture, 400, 440);
        assertEquals(ImageView.ScaleType.MATRIX, picture.getScaleType());
        // A spread from 400 to 440 is a factor of 1.1, so a slot 1000 px wide should show about
        // 1100 px; the tolerance is 2% of the slot.
        assertEquals(1.1f * slot, shownWidth(picture), slot / 50);
        // and pinching back fills the slot again
        pinch(picture, 440, 300);
        // Shrinking below the slot brings the picture back to FIT_XY once the main looper has run
        // the posted work; the width then matches the slot within one pixel.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImageView.ScaleType.FIT_XY, picture.getScaleType());
        assertEquals(slot, shownWidth(picture), 1);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        // Back in portrait, a second of looper time passes before the action bar and the white
        // background are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(compare.getSupportActionBar().isShowing());
        assertEquals(ContextCompat.getColor(compare, R.color.colorWhite), ((ColorDrawable) compare.findViewById(R.id.ll_root).getBackground()).getColor());
    }

    @Test
    public void snapshotDrawsTheItemsWithoutButtonsAndOffersItToShare() {
        openCompare();
        View content = compare.findViewById(R.id.content_layout);
        // The snap button writes share.jpg under the thumbnail path and starts the share.
        TestSupport.click(compare.findViewById(R.id.snap_button));

        File shot = new File(LuFileManager.THUMB_FILE_PATH + "share.jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(shot.getPath());
        // The snapshot has exactly the size of content_layout.
        assertEquals(content.getWidth(), bitmap.getWidth());
        assertEquals(content.getHeight(), bitmap.getHeight());
        // The item buttons are left out of the picture only while it is drawn, and are visible
        // again afterwards.
        assertEquals(View.VISIBLE, item(R.id.itemview1).findViewById(R.id.delete_btn).getVisibility());
        // The started activity is a chooser whose EXTRA_INTENT is the ACTION_SEND; its stream is a
        // content URI, not a file path.
        Intent share = shadowOf(compare).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // the app stays while the chosen app is in front
        controller.pause().stop();
        assertFalse(compare.isFinishing());
    }
}
