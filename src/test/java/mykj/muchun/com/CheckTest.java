/*
 * Opens a check record the way a user does, from the customer detail's history row, with files
 * already bound to that customer and check. The tests cover viewing, editing with the album
 * picker, cancelling, deleting, comparing and uploading. Uploads go to a local file server started
 * per test, whose URL reaches the app through the lu.upload.server system property. The share
 * screen's QR code is then decoded back to that server's link. Static lists on the detail and
 * compare screens carry picked, removed and default items between the screens these tests drive.
 */
package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import fileserver.LuFileServer;
import mykj.muchun.com.Activity.LuAddCustomtActivity;
import mykj.muchun.com.Activity.LuCheckInfoDetailActivity;
import mykj.muchun.com.Activity.LuCompareActivity;
import mykj.muchun.com.Activity.LuLocalAlbumActivity;
import mykj.muchun.com.Activity.LuLocalImagePreviewActivity;
import mykj.muchun.com.Activity.LuShareQRCodeActivity;
import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.View.LuAlbumToolView;

/** A check record from a customer's detail: view, edit, delete, compare, upload and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckTest {
    @Rule
    public TemporaryFolder serverDir = new TemporaryFolder();
    private LuFileServer server;
    private int customID;
    private LuCheckInfoModel check;
    private ActivityController<LuCheckInfoDetailActivity> controller;
    private LuCheckInfoDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        customID = TestSupport.storeAlice();
        // A new check is stored and then updated with a medicine, so the detail shows stored data
        // rather than defaults.
        check = TestSupport.db().insertCheckInfo("" + customID);
        check.medicine = "drops";
        TestSupport.db().updateCheckInfo(check);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void storeCheckFiles() throws Exception {
        // Shown newest first: p1, p2 and then the video v1, at cells 0, 1 and 2 in view mode.
        TestSupport.storeFile("p1.jpg", 0, customID, check.checkID, 3000000L);
        TestSupport.storeFile("p2.jpg", 0, customID, check.checkID, 2000000L);
        TestSupport.storeFile("v1.mp4", 1, customID, check.checkID, 1000000L);
    }

    /** Customer detail, then its check's history row. */
    private void openCheck() {
        Intent intent = new Intent().putExtra("detailMode", 1).putExtra("customID", customID);
        LuAddCustomtActivity customer = Robolectric.buildActivity(LuAddCustomtActivity.class, intent).setup().get();
        TestSupport.clickRow((ListView) customer.findViewById(R.id.listview), 6);
        // Built from the intent the customer screen recorded, since Robolectric starts nothing
        // itself.
        controller = Robolectric.buildActivity(LuCheckInfoDetailActivity.class, shadowOf(customer).getNextStartedActivity()).setup();
        detail = controller.get();
    }

    private GridView grid() {
        return detail.findViewById(R.id.girdview);
    }

    private View bar(int id) {
        return detail.getSupportActionBar().getCustomView().findViewById(id);
    }

    @Test
    public void detailShowsTheFieldsReadOnlyAndOpensItsFiles() throws Exception {
        storeCheckFiles();
        openCheck();
        TestSupport.assertReachable(detail, detail.findViewById(R.id.title_medicine_textview));
        EditText medicine = detail.findViewById(R.id.medicine_edittext);
        assertEquals("drops", medicine.getText().toString());
        assertFalse(medicine.isEnabled());
        // The hint is the generic placeholder followed by the field's label.
        assertEquals(detail.getString(R.string.main_add_customer_placehold) + detail.getString(R.string.check_result),
                ((EditText) detail.findViewById(R.id.result_edittext)).getHint().toString());
        assertEquals(3, grid().getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.compare_layout).getVisibility());

        // Cell 1 is p2, so the preview opens at index 1 with the share tool type.
        TestSupport.clickRow(grid(), 1);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(LuLocalImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("index", -1));
        assertEquals(LuAlbumToolView.LuToolViewType_share, preview.getIntExtra("tooltype", 0));
        TestSupport.clickRow(grid(), 2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
    }

    /** Check detail's "+", the unbound pictures offered: picks the cell given, and confirms. */
    private LuLocalAlbumActivity addPicture(int cell) {
        // In edit mode cell 0 is the "+" tile.
        TestSupport.clickRow(grid(), 0);
        LuLocalAlbumActivity picker = TestSupport.next(detail, LuLocalAlbumActivity.class);
        TestSupport.clickRow(picker.getCurrentAlbumFragment().mGridView, cell);
        TestSupport.click(picker.getSupportActionBar().getCustomView().findViewById(R.id.select_button));
        assertTrue(picker.isFinishing());
        // Pausing and resuming the detail screen is where the test expects the picked files to
        // appear.
        controller.pause().resume();
        return picker;
    }

    @Test
    public void editingAddsAndRemovesFilesAndSavesTheFields() throws Exception {
        storeCheckFiles();
        TestSupport.storeFile("free.jpg", 0, -1, -1, 4000000L);
        TestSupport.storeFile("free2.jpg", 0, -1, -1, 3500000L);
        openCheck();

        TestSupport.click(bar(R.id.edit_button));
        assertTrue(((EditText) detail.findViewById(R.id.medicine_edittext)).isEnabled());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.confirm_layout).getVisibility());
        // Edit mode adds the "+" tile before the three files.
        assertEquals(4, grid().getAdapter().getCount());

        // The test expects free.jpg and free2.jpg in one day group, at picker cells 4 and 5, with
        // free.jpg first as the newer.
        addPicture(4);
        assertEquals(5, grid().getAdapter().getCount());
        // A picked picture is placed right after the "+" tile.
        assertEquals("free.jpg", ((LuLocalFileModel) grid().getAdapter().getItem(1)).fileName);
        // "+" again: the earlier pick shows picked and stays with the new one
        LuLocalAlbumActivity picker = addPicture(5);
        // In the reopened picker, free.jpg from the first pick is still marked.
        ImageView mark = TestSupport.row(picker.getCurrentAlbumFragment().mGridView, 4).findViewById(R.id.select_imageview);
        assertEquals(R.mipmap.xuan_pressed, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals(6, grid().getAdapter().getCount());

        TestSupport.click(TestSupport.row(grid(), 5).findViewById(R.id.delete_imageview));
        // mDeletedList is static and holds the file removed in this edit.
        assertEquals(1, LuCheckInfoDetailActivity.mDeletedList.size());
        ((EditText) detail.findViewById(R.id.result_edittext)).setText("clear");
        TestSupport.click(bar(R.id.select_button));

        assertEquals(detail.getString(R.string.global_save_succeed), ShadowToast.getTextOfLatestToast());
        LuCheckInfoModel stored = TestSupport.db().queryCheckListForCustom("" + customID).get(0);
        assertEquals("clear", stored.result);
        // Four files means the three originals, plus two picked, minus one removed; both picked
        // pictures are now bound, so none stays unbound.
        assertEquals(4, stored.fileList.size());
        assertEquals(0, TestSupport.db().unbindCustomPicCount());
        assertFalse(((EditText) detail.findViewById(R.id.medicine_edittext)).isEnabled());
    }

    @Test
    public void cancellingAnEditDropsTheFileChanges() throws Exception {
        storeCheckFiles();
        openCheck();
        TestSupport.click(bar(R.id.edit_button));
        TestSupport.click(TestSupport.row(grid(), 1).findViewById(R.id.delete_imageview));
        // What remains is the "+" tile plus the two remaining files.
        assertEquals(3, grid().getAdapter().getCount());

        TestSupport.click(bar(R.id.cancel_button));
        // Back in view mode the removed file returns, and the database still holds all three.
        assertEquals(3, grid().getAdapter().getCount());
        assertEquals(3, TestSupport.db().queryCheckListForCustom("" + customID).get(0).fileList.size());
    }

    @Test
    public void deletingTheCheckDetachesItsFiles() throws Exception {
        storeCheckFiles();
        openCheck();
        TestSupport.click(detail.findViewById(R.id.delete_btn));
        TestSupport.clickDialog(R.id.lxDialogPromptCommitBtn);

        assertEquals(0, TestSupport.db().queryCheckListForCustom("" + customID).size());
        // The check goes, but its files stay with the customer with checkID set back to -1.
        assertEquals(-1, TestSupport.db().queryAll("" + customID, 0, 1, 10).get(0).checkID);
        assertEquals(detail.getString(R.string.check_detail_deleted_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void compareNeedsAPictureAndThenOpensWithThisCheck() throws Exception {
        openCheck();
        TestSupport.click(detail.findViewById(R.id.compare_button));
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogPromptTip);
        assertEquals(detail.getString(R.string.main_customer_compare_noimage), tip.getText().toString());
        // The prompt offers only the commit button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogPromptCancelBtn).getVisibility());
        TestSupport.clickDialog(R.id.lxDialogPromptCommitBtn);

        TestSupport.storeFile("p1.jpg", 0, customID, check.checkID, 3000000L);
        // Reopened so the detail loads the picture just stored.
        openCheck();
        TestSupport.click(detail.findViewById(R.id.compare_button));
        assertEquals(LuCompareActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The test expects the static mDefaultCheckModel to carry this check to the compare
        // screen.
        assertEquals(check.checkID, LuCompareActivity.mDefaultCheckModel.checkID);
    }

    @Test
    public void uploadSendsTheFilesAndSharesTheServersQRCode() throws Exception {
        openCheck();
        TestSupport.click(detail.findViewById(R.id.upload_button));
        // With no files the upload stops at a toast.
        assertEquals(detail.getString(R.string.main_customer_noimage), ShadowToast.getTextOfLatestToast());

        storeCheckFiles();
        server = LuFileServer.start(0, serverDir.getRoot());
        // The app's upload URL is built from the port the started server reports.
        System.setProperty("lu.upload.server", "http://127.0.0.1:" + server.getPort() + "/upload");
        openCheck();
        TestSupport.click(detail.findViewById(R.id.upload_button));
        // The upload does not finish within the click, so the test waits until the share screen
        // has been started.
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);

        // The test expects the uploads in a folder named 1 under the server's root.
        assertTrue(new File(serverDir.getRoot(), "1/p1.jpg").exists());
        assertTrue(new File(serverDir.getRoot(), "1/v1.mp4").exists());

        // the share screen shows the server's QR code, which links to the uploaded files
        LuShareQRCodeActivity screen = TestSupport.next(detail, LuShareQRCodeActivity.class);
        ImageView qrcode = screen.findViewById(R.id.qrcode_imageview);
        TestSupport.assertReachable(screen, qrcode);
        TestSupport.waitFor(() -> qrcode.getDrawable() != null);
        Drawable shown = qrcode.getDrawable();
        int w = shown.getIntrinsicWidth(), h = shown.getIntrinsicHeight();
        // Renders the drawable at its own size to get the pixels ZXing reads.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, w, h);
        shown.draw(new Canvas(bitmap));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // the code alone fills the picture: read as such, whatever the server's port makes of its modules
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded link names the folder the files were uploaded into.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/1/", link);
    }

    @Test
    public void uploadToAnUnreachableServerSaysItFailed() throws Exception {
        storeCheckFiles();
        server = LuFileServer.start(0, serverDir.getRoot());
        System.setProperty("lu.upload.server", "http://127.0.0.1:" + server.getPort() + "/upload");
        // Stopped after its URL is set, so the app reaches a port with nothing listening.
        server.stop();
        server = null;
        openCheck();
        TestSupport.click(detail.findViewById(R.id.upload_button));
        TestSupport.waitFor(() -> detail.getString(R.string.create_file_2_qrcode_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Only the failure toast comes; no share screen is started.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}
