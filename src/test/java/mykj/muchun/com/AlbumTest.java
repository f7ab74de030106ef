/*
 * Drives the local album under Robolectric. Files are stored with fixed timestamps, and the album
 * is opened from the home screen's Files tile. The tests check the day-grouped grid, refresh and
 * paging, the preview and player hand-off, edit mode's delete and share, and the select mode that
 * hands unbound pictures to a check. Calling storeFiles before openAlbum puts the files in the
 * first load; files stored later need a pull to refresh, as the empty-album test does. grid() and
 * bar() read whichever page and action bar the album shows when they are called.
 */
package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import mykj.muchun.com.Activity.LuCheckInfoDetailActivity;
import mykj.muchun.com.Activity.LuLocalAlbumActivity;
import mykj.muchun.com.Activity.LuLocalImagePreviewActivity;
import mykj.muchun.com.Activity.LuMainActivity;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.Fragment.LuAlbumFragment;
import mykj.muchun.com.View.GirdView.sghGridLib.sghGridView;

/** The local album from the home screen's Files tile, and the image preview. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * A fixed clock value in milliseconds that every stored time is measured from; only the gaps
     * between times matter to the grouping.
     */
    private static final long NOW = 1780000000000L;
    private ActivityController<LuLocalAlbumActivity> controller;
    private LuLocalAlbumActivity album;
    private File p1, p2, p3, v1;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.wifi("10.0.0.5", "Home");
    }

    private void storeFiles() throws Exception {
        // p1 is two days older, so it forms a second day group; p2, one second before p3, is
        // expected in p3's group. The second argument 0 marks a picture and 1 a video, and the two
        // -1s leave a file bound to no customer or check.
        p1 = TestSupport.storeFile("p1.jpg", 0, -1, -1, NOW - 2 * DAY);
        p2 = TestSupport.storeFile("p2.jpg", 0, -1, -1, NOW - 1000);
        p3 = TestSupport.storeFile("p3.jpg", 0, -1, -1, NOW);
        v1 = TestSupport.storeFile("v1.mp4", 1, -1, -1, NOW);
    }

    private void openAlbum() throws Exception {
        LuMainActivity main = TestSupport.launch();
        TestSupport.click(main.findViewById(R.id.files_layout).findViewById(R.id.clickTextView));
        // Robolectric starts no activity itself, so the album is built from the intent the home
        // screen recorded.
        controller = Robolectric.buildActivity(LuLocalAlbumActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        album = controller.get();
    }

    private sghGridView grid() {
        return album.getCurrentAlbumFragment().mGridView;
    }

    private View bar(int id) {
        return album.getSupportActionBar().getCustomView().findViewById(id);
    }

    // cells of a 4-column grid: a day's header row, then its files, each day's last row filled up
    private static final int HEADER_NEWEST_DAY = 0, P3 = 4, P2 = 5, HEADER_OLDER_DAY = 8, P1 = 12;

    @Test
    public void picturesAreGroupedByDayNewestFirstAndVideosHaveTheirPage() throws Exception {
        storeFiles();
        openAlbum();

        // There are 13 cells. The newest day's header fills 0-3, p3 and p2 take 4 and 5, and 6-7
        // fill out that row. The older header fills 8-11 and p1 sits at 12; the video lives on its
        // own page.
        assertEquals(13, grid().getAdapter().getCount());
        String newestDay = album.getCurrentAlbumFragment().getFiles().get(0).getFileDate();
        assertEquals(newestDay, ((TextView) TestSupport.row(grid(), HEADER_NEWEST_DAY).findViewById(R.id.filetime_textview)).getText().toString());
        // The instanceof guard turns a wrong cell type into a plain mismatch instead of a
        // ClassCastException.
        assertEquals("p3.jpg", grid().getAdapter().getItem(P3) instanceof LuLocalFileModel ? ((LuLocalFileModel) grid().getAdapter().getItem(P3)).fileName : null);
        assertEquals("p1.jpg", ((LuLocalFileModel) grid().getAdapter().getItem(P1)).fileName);
        assertFalse(newestDay.equals(((TextView) TestSupport.row(grid(), HEADER_OLDER_DAY).findViewById(R.id.filetime_textview)).getText().toString()));
        // each row starts below the one before it: a day's header, its pictures, the next day's header
        View header = TestSupport.row(grid(), HEADER_NEWEST_DAY);
        TestSupport.assertReachable(album, header);
        // Checks real layout rather than adapter order alone: a zero-height header or overlapping
        // rows fail here.
        assertTrue(header.getHeight() > 0);
        assertTrue(TestSupport.row(grid(), P3).getTop() >= header.getBottom());
        assertTrue(TestSupport.row(grid(), HEADER_OLDER_DAY).getTop() >= TestSupport.row(grid(), P3).getBottom());

        // Deleting from disk changes nothing until the pull to refresh rescans. idleFor lets the
        // refresh's delayed work run, and getFileCount then counts files (p1 and p3), not cells.
        p2.delete();
        ((SmartRefreshLayout) album.getCurrentAlbumFragment().getView().findViewById(R.id.refreshLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, album.getCurrentAlbumFragment().getFileCount());

        TestSupport.click(bar(R.id.video_segment_btn));
        assertEquals(1, ((ViewPager) album.findViewById(R.id.album_viewpager)).getCurrentItem());
        // On the video page v1 is the first file after its day's header row, hence cell 4.
        assertEquals(View.VISIBLE, TestSupport.row(grid(), 4).findViewById(R.id.video_flag_imageview).getVisibility());
    }

    @Test
    public void anEmptyAlbumShowsTheEmptyView() throws Exception {
        openAlbum();
        LuAlbumFragment page = album.getCurrentAlbumFragment();
        View empty = page.getView().findViewById(R.id.emptyview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(album.getString(R.string.lu_album_null_pic_text), ((TextView) empty.findViewById(R.id.title_textview)).getText().toString());

        // pictures taken since show on a pull to refresh, and their next page can be loaded
        storeFiles();
        SmartRefreshLayout refresh = page.getView().findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The refresh finds the three pictures stored after opening.
        assertEquals(3, page.getFileCount());
        // True means a next-page load could start; the idle only lets it run out.
        assertTrue(refresh.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aPictureOpensThePreviewAndAVideoTheSystemPlayer() throws Exception {
        storeFiles();
        openAlbum();

        TestSupport.clickRow(grid(), P2);
        Intent preview = shadowOf(album).getNextStartedActivity();
        assertEquals(LuLocalImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Pictures are listed newest first, as p3, p2, p1, so the tapped p2 is index 1 in
        // dataArray.
        assertEquals(1, preview.getIntExtra("index", -1));
        assertEquals(p2.getPath(), preview.getStringArrayListExtra("dataArray").get(1));

        TestSupport.click(bar(R.id.video_segment_btn));
        TestSupport.clickRow(grid(), 4);
        Intent player = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // The player gets a content URI, not a file path.
        assertEquals("content", player.getData().getScheme());
    }

    @Test
    public void editModeSelectsDeletesAndSharesFiles() throws Exception {
        storeFiles();
        openAlbum();
        TestSupport.click(bar(R.id.edit_button));
        assertEquals(View.VISIBLE, album.findViewById(R.id.toolview).getVisibility());

        TestSupport.click(album.findViewById(R.id.toolview).findViewById(R.id.delete_btn));
        // Delete with nothing selected only shows a toast.
        assertEquals(album.getString(R.string.lu_album_need_select_file), ShadowToast.getTextOfLatestToast());

        TestSupport.clickRow(grid(), P3);
        ImageView mark = TestSupport.row(grid(), P3).findViewById(R.id.select_imageview);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(R.mipmap.xuan_pressed, shadowOf(mark.getDrawable()).getCreatedFromResId());
        TestSupport.click(album.findViewById(R.id.toolview).findViewById(R.id.delete_btn));
        TestSupport.clickDialog(R.id.lxDialogPromptCommitBtn);
        assertFalse(p3.exists());
        // Type 0 holds the pictures, so p1 and p2 remain in the database.
        assertEquals(2, TestSupport.db().queryAll(null, 0, 1, 10).size());
        assertEquals(2, album.getCurrentAlbumFragment().getFileCount());

        TestSupport.click(bar(R.id.select_button));
        // In edit mode select_button selects every remaining file.
        assertEquals(2, album.getCurrentAlbumFragment().getSelectCount());
        TestSupport.click(album.findViewById(R.id.toolview).findViewById(R.id.share_btn));
        Intent chooser = shadowOf(album).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());

        TestSupport.click(bar(R.id.cancel_button));
        assertEquals(View.GONE, album.findViewById(R.id.toolview).getVisibility());
        assertEquals(0, album.getCurrentAlbumFragment().getSelectCount());
    }

    @Test
    public void thePreviewPagesSharesAndDeletesUntilNoPictureIsLeft() throws Exception {
        storeFiles();
        openAlbum();
        TestSupport.clickRow(grid(), P3);
        LuLocalImagePreviewActivity preview = TestSupport.next(album, LuLocalImagePreviewActivity.class);
        TextView title = preview.getSupportActionBar().getCustomView().findViewById(R.id.title_textview);
        // Opened from p3, the first of three pictures.
        assertEquals("1/3", title.getText().toString());
        TestSupport.assertReachable(preview, preview.findViewById(R.id.viewpager));
        ((ViewPager) preview.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("2/3", title.getText().toString());

        TestSupport.click(preview.findViewById(R.id.toolview).findViewById(R.id.share_btn));
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // Each pass deletes the picture shown. While any remain, the title's total drops to the
        // count left; after the third pass the preview finishes itself.
        for (int left = 2; left >= 0; left--) {
            TestSupport.click(preview.findViewById(R.id.toolview).findViewById(R.id.delete_btn));
            TestSupport.clickDialog(R.id.lxDialogPromptCommitBtn);
            if (left > 0) {
                assertTrue(title.getText().toString().endsWith("/" + left));
            }
        }
        assertFalse(p1.exists() || p2.exists() || p3.exists());
        assertTrue(preview.isFinishing());

        // Leaving and re-entering the album makes it reload, and the reload must now find no
        // files.
        controller.pause().stop().restart().start().resume();
        TestSupport.settle();
        assertEquals(0, album.getCurrentAlbumFragment().getFileCount());
    }

    @Test
    public void selectModeListsUnboundFilesAndHandsTheChosenOnesToTheCheck() throws Exception {
        storeFiles();
        // This file is bound to customer 7 and check 3 and is the newest of all, yet select mode
        // leaves it out, so the count and the P3 cell match the plain album.
        TestSupport.storeFile("bound.jpg", 0, 7, 3, NOW + 1000);
        Intent intent = new Intent().putExtra("isSelectMode", true);
        album = Robolectric.buildActivity(LuLocalAlbumActivity.class, intent).setup().get();

        assertEquals(3, album.getCurrentAlbumFragment().getFileCount());
        TestSupport.clickRow(grid(), P3);
        TestSupport.click(bar(R.id.select_button));

        // mAddedList is a static field on the check detail screen that receives the chosen files.
        assertEquals(1, LuCheckInfoDetailActivity.mAddedList.size());
        assertEquals("p3.jpg", LuCheckInfoDetailActivity.mAddedList.get(0).fileName);
        assertTrue(album.isFinishing());
    }
}
