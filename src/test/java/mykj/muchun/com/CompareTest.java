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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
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
    private int customID;
    private LuCheckInfoModel first, second;
    private ActivityController<LuCompareActivity> controller;
    private LuCompareActivity compare;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        customID = TestSupport.storeAlice();
        first = TestSupport.db().insertCheckInfo("" + customID);
        TestSupport.storeFile("a1.jpg", 0, customID, first.checkID, 3000000L);
        TestSupport.storeFile("a2.jpg", 0, customID, first.checkID, 2000000L);
        TestSupport.storeFile("a3.mp4", 1, customID, first.checkID, 1000000L);
        TestSupport.nextSecond();
        second = TestSupport.db().insertCheckInfo("" + customID);
        TestSupport.storeFile("b1.jpg", 0, customID, second.checkID, 4000000L);
        TestSupport.nextSecond();
        TestSupport.db().insertCheckInfo("" + customID);
        TestSupport.storeFile("free.jpg", 0, -1, -1, 5000000L);
    }

    /** The first check's detail, then its Compare button. */
    private void openCompare() {
        Intent intent = new Intent().putExtra("detailMode", 1).putExtra("customID", customID);
        LuAddCustomtActivity customer = Robolectric.buildActivity(LuAddCustomtActivity.class, intent).setup().get();
        TestSupport.clickRow((ListView) customer.findViewById(R.id.listview), 10);
        LuCheckInfoDetailActivity detail = TestSupport.next(customer, LuCheckInfoDetailActivity.class);
        assertEquals(first.checkID, LuCheckInfoDetailActivity.mCheckInfoModel.checkID);
        TestSupport.click(detail.findViewById(R.id.compare_button));
        controller = Robolectric.buildActivity(LuCompareActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        compare = controller.get();
    }

    private LuCompareItemView item(int id) {
        return compare.findViewById(id);
    }

    private ViewPager pages(int id) {
        return item(id).findViewById(R.id.viewpager);
    }

    private LuAddCustomtActivity pick(int itemId) {
        TestSupport.click(item(itemId).findViewById(R.id.delete_btn));
        Intent intent = shadowOf(compare).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("detailMode", 0));
        return Robolectric.buildActivity(LuAddCustomtActivity.class, intent).setup().get();
    }

    @Test
    public void theCheckHandedInFillsTheFirstItemWithItsPictures() {
        openCompare();
        assertEquals("Alice", ((TextView) compare.getSupportActionBar().getCustomView().findViewById(R.id.title_textview)).getText().toString());
        assertEquals(2, pages(R.id.itemview0).getAdapter().getCount());
        assertEquals(View.GONE, item(R.id.itemview0).findViewById(R.id.default_imageview).getVisibility());
        assertEquals(View.VISIBLE, item(R.id.itemview1).findViewById(R.id.default_imageview).getVisibility());
        pages(R.id.itemview0).setCurrentItem(1);
        assertEquals(1, pages(R.id.itemview0).getCurrentItem());
    }

    @Test
    public void anItemPicksACheckNotShownElsewhereOrTheUnboundPictures() {
        openCompare();
        LuAddCustomtActivity picker = pick(R.id.itemview1);
        ListView rows = picker.findViewById(R.id.listview);
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals(picker.getString(R.string.main_customer_compare_free_picture),
                ((TextView) TestSupport.row(rows, 1).findViewById(R.id.title_textview)).getText().toString());
        TestSupport.clickRow(rows, 3);
        assertTrue(picker.isFinishing());
        assertEquals(second.checkID, item(R.id.itemview1).mCheckModel.checkID);
        assertEquals(1, pages(R.id.itemview1).getAdapter().getCount());

        picker = pick(R.id.itemview2);
        rows = picker.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        TestSupport.clickRow(rows, 1);
        assertTrue(item(R.id.itemview2).mCheckModel.isFreePictures);
        assertEquals(1, pages(R.id.itemview2).getAdapter().getCount());

        picker = pick(R.id.itemview3);
        assertEquals(0, ((ListView) picker.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void fullScreenTurnsToLandscapeOnBlackAndBack() {
        openCompare();
        TestSupport.click(compare.getSupportActionBar().getCustomView().findViewById(R.id.edit_button));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, compare.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertFalse(compare.getSupportActionBar().isShowing());
        assertEquals(ContextCompat.getColor(compare, R.color.colorBlack), ((ColorDrawable) compare.findViewById(R.id.ll_root).getBackground()).getColor());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(compare.getSupportActionBar().isShowing());
        assertEquals(ContextCompat.getColor(compare, R.color.colorWhite), ((ColorDrawable) compare.findViewById(R.id.ll_root).getBackground()).getColor());
    }

    @Test
    public void snapshotDrawsTheItemsWithoutButtonsAndOffersItToShare() {
        openCompare();
        View content = compare.findViewById(R.id.content_layout);
        TestSupport.click(compare.findViewById(R.id.snap_button));

        File shot = new File(LuFileManager.THUMB_FILE_PATH + "share.jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(shot.getPath());
        assertEquals(content.getWidth(), bitmap.getWidth());
        assertEquals(content.getHeight(), bitmap.getHeight());
        assertEquals(View.VISIBLE, item(R.id.itemview1).findViewById(R.id.delete_btn).getVisibility());
        Intent share = shadowOf(compare).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
