/*
 * Exercises the app's shared dialogs and views directly, hosted in a bare About activity, the way
 * the screens that use them do. LuDialog is a singleton driven through recorder, which logs each
 * callback into calls and closes the dialog on commit and on timeout. The other dialogs report
 * through lambdas into the same list. Further tests cover a page indicator, a list view sized to
 * all its rows, a fragment acting as a dialog callback, text drawn into a YUV frame and the MD5
 * helpers checked against a known digest.
 */
package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lorlalia.uvccamera.utils.YuvTextOverlay;

import mykj.muchun.com.Activity.LuAboutActivity;
import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.Fragment.LuRootBasicFragment;
import mykj.muchun.com.Tools.MD5Util;
import mykj.muchun.com.View.LuBasicListView;
import mykj.muchun.com.View.LuCheckResultDialog;
import mykj.muchun.com.View.LuChoiseItemDialog;
import mykj.muchun.com.View.LuCustomTextEditView;
import mykj.muchun.com.View.LuDialog;
import mykj.muchun.com.View.LuInputView;
import mykj.muchun.com.View.LuPageControl;

/** The reusable dialogs and controls, used as their callers would. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * An About screen built with no intent serves as the context and parent window for every
     * dialog here.
     */
    private LuAboutActivity host;
    /**
     * Callbacks in order of arrival. It is compared whole with List.of, so any missing or extra
     * call fails the test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        host = Robolectric.buildActivity(LuAboutActivity.class).setup().get();
    }

    /** Records what LuDialog reports and closes it as the app's screens do. */
    private final LuDialog.LuDialogCallback recorder = new LuDialog.LuDialogCallback() {
        public void onLuDialogDismiss(int what) { calls.add("dismiss " + what); }
        public void onLuDialogTimeOut(int what) { calls.add("timeout " + what); LuDialog.getInstance().close(); }
        public void onLuDialogCancel(int what) { calls.add("cancel " + what); }
        public void onLuDialogCommit(int what) { calls.add("commit " + what); LuDialog.getInstance().close(); }
        public void onLuDialogManuleCancel(int what) { calls.add("manual " + what); }
        public void onlxDialotChose(int what, Map.Entry<String, Integer> entry) { calls.add("chose " + what + " " + entry); }
    };

    @Test
    public void checkResultDialogStoresTheFieldsOnConfirmAndOnlyClosesOnCancel() throws Exception {
        String id = "" + TestSupport.storeAlice();
        LuCheckInfoModel check = TestSupport.db().insertCheckInfo(id);

        // The close lambda runs on both confirm and cancel, but only confirm writes the medicine
        // and suggestion into the check record.
        Dialog dialog = new LuCheckResultDialog.Builder(host, check, () -> calls.add("closed")).create();
        dialog.show();
        ((EditText) dialog.findViewById(R.id.medicine_edittext)).setText("drops");
        ((EditText) dialog.findViewById(R.id.suggess_edittext)).setText("rest");
        TestSupport.click(dialog.findViewById(R.id.confirm_button));
        assertEquals("drops", TestSupport.db().queryCheckListForCustom(id).get(0).medicine);
        assertEquals("rest", TestSupport.db().queryCheckListForCustom(id).get(0).suggest);
        assertFalse(dialog.isShowing());

        // A second dialog on the same check: cancelling it leaves the stored medicine at drops
        // even though other was typed.
        Dialog second = new LuCheckResultDialog.Builder(host, check, () -> calls.add("closed")).create();
        second.show();
        ((EditText) second.findViewById(R.id.medicine_edittext)).setText("other");
        TestSupport.click(second.findViewById(R.id.cancel_button));
        assertEquals("drops", TestSupport.db().queryCheckListForCustom(id).get(0).medicine);
        // One closed entry per dialog, so the callback ran for confirm and cancel alike.
        assertEquals(List.of("closed", "closed"), calls);
    }

    @Test
    public void choiceDialogReportsItsTagAndTheRow() {
        LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(host, "Pick");
        LuChoiseItemDialog dialog = builder.create();
        // The data list is set after create(), and the shown rows still reflect it.
        builder.setDataList(Arrays.asList("One", "Two", "Three"));
        dialog.setTag(5);
        dialog.setInterface((tag, index) -> calls.add(tag + ":" + index));
        dialog.show();
        ListView list = dialog.findViewById(R.id.listview);
        assertEquals("Pick", ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("Two", ((TextView) TestSupport.row(list, 1).findViewById(R.id.title_textview)).getText().toString());
        // The last row, index 2 of three, hides its bottom divider.
        assertEquals(View.GONE, TestSupport.row(list, 2).findViewById(R.id.bottom_splitline_view).getVisibility());

        TestSupport.clickRow(list, 1);
        // The callback receives the tag set through setTag and the row index, here 5 and 1, and
        // the dialog closes.
        assertEquals(List.of("5:1"), calls);
        assertFalse(dialog.isShowing());

        // A dialog closed by a choice can be shown again; its cancel text closes it.
        dialog.show();
        TestSupport.click(dialog.findViewById(R.id.cancel_textview));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogShowsOneFieldPerEntryAndReturnsWhatWasTyped() {
        // Two entries fill the dialog's first two input slots, and the third, lxDialogInputEdit2,
        // stays hidden. The first field starts with the text cam, and the second shows password as
        // its hint.
        LuDialog.getInstance().showIpt(host, recorder, 3, "Wi-Fi", Arrays.asList(
                new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, "name", "cam"),
                new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, "password")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        LuInputView first = dialog.findViewById(R.id.lxDialogInputEdit0);
        LuInputView second = dialog.findViewById(R.id.lxDialogInputEdit1);
        assertEquals(View.GONE, dialog.findViewById(R.id.lxDialogInputEdit2).getVisibility());
        assertEquals("password", ((EditText) second.findViewById(R.id.lgInputViewEdit)).getHint().toString());
        ((EditText) second.findViewById(R.id.lgInputViewEdit)).setText("secret");
        // The first field's cross image clears cam, so its value comes back empty.
        TestSupport.click(first.findViewById(R.id.lgInputViewCroImg));

        TestSupport.clickDialog(R.id.lxDialogPromptCommitBtn);
        // Commit is reported before dismiss, both carrying the what value 3.
        assertEquals(List.of("commit 3", "dismiss 3"), calls);
        // getIptStrs still holds the field values, in field order, after the dialog has closed.
        assertEquals(List.of("", "secret"), LuDialog.getInstance().getIptStrs());
    }

    @Test
    public void choseDialogListsTheKeysByValueAndReportsTheChosenEntry() {
        // Entries are inserted out of value order. The list shows keys sorted by value, Low 0, Mid
        // 1, High 2, so tapping row 1 reports the entry Mid=1.
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("High", 2);
        map.put("Low", 0);
        map.put("Mid", 1);
        LuDialog.getInstance().showChose(host, recorder, 4, "Quality", map, null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogChoseListView);
        assertEquals("Low", ((ArrayAdapter<?>) list.getAdapter()).getItem(0));
        assertEquals("High", ((ArrayAdapter<?>) list.getAdapter()).getItem(2));

        TestSupport.clickRow(list, 1);
        assertEquals(List.of("chose 4 Mid=1"), calls);
    }

    @Test
    public void hudTipShowsTheTipAndTimesOutThroughTheCallback() {
        LuDialog.getInstance().showLoad(host, recorder, 5, -1, null);
        // the tip replaces the loading dialog and may then be cancelled by the user
        LuDialog.getInstance().showHudTip(host, recorder, 6, 1000, "Saving");
        // Applies to the tip now on screen.
        LuDialog.getInstance().setCancelable(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Saving", ((TextView) dialog.findViewById(R.id.lxDialogLoadTipText)).getText().toString());
        assertTrue(dialog.isShowing());

        // 1100 ms passes the 1000 ms timeout given to showHudTip, so timeout 6 is reported, and
        // recorder's close() on timeout hides the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(calls.contains("timeout 6"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customTextEditShowsItsTextAndMasksIt() {
        LuCustomTextEditView edit = new LuCustomTextEditView(host);
        edit.setText("camera-1");
        edit.setHint("SSID");
        EditText field = edit.findViewById(R.id.ssid_edittext);
        assertEquals("camera-1", edit.getText());
        assertEquals("SSID", field.getHint().toString());

        // Each call toggles masking: the first masks the field and the second shows it again.
        edit.showPwdAction();
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        edit.showPwdAction();
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        // A null text reads back as an empty string.
        edit.setText(null);
        assertEquals("", edit.getText());
    }

    @Test
    public void pageControlShowsADotPerPageWithTheCurrentOneOpaque() {
        LuPageControl dots = new LuPageControl(host, null);
        // With three pages and page 1 current, dot 1 has alpha 1 and the others 0.3; a page count
        // of one hides the whole control.
        dots.setPageCount(host, 3);
        dots.setCurrentPage(1);
        assertEquals(3, dots.getChildCount());
        assertEquals(1f, dots.getChildAt(1).getAlpha(), 0f);
        assertEquals(0.3f, dots.getChildAt(0).getAlpha(), 0.001f);
        dots.setPageCount(host, 1);
        assertEquals(View.GONE, dots.getVisibility());
    }

    @Test
    public void basicListViewIsAsTallAsAllItsRows() {
        LuBasicListView list = new LuBasicListView(host);
        String[] rows = new String[12];
        Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<>(host, R.layout.lx_dialog_chose_item, rows));
        // Twelve rows under an AT_MOST limit of 100 px still measure as 12 times one row's height,
        // so the cap is ignored and every row is covered.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // The height comes from the layout params of lx_dialog_chose_item, so that row layout must
        // set a fixed height.
        int rowHeight = TestSupport.row(list, 0).getLayoutParams().height;
        assertEquals(12 * rowHeight, list.getMeasuredHeight());
    }

    @Test
    public void rootFragmentClosesTheDialogOnCommit() {
        LuRootBasicFragment fragment = new LuRootBasicFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment itself is the callback, and its commit handling closes the prompt.
        fragment.mDialog.showPrompt(host, fragment, 1, "Delete?");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.clickDialog(R.id.lxDialogPromptCommitBtn);
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void yuvTextOverlayWhitensTheTextAndGreysItsChroma() {
        int w = 320, h = 240;
        // 320 × 240 × 3 / 2 = 115200 bytes: 76800 luma bytes set to 40, followed by 38400 chroma
        // bytes set to 200.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 40);
        Arrays.fill(frame, w * h, frame.length, (byte) 200);
        YuvTextOverlay overlay = YuvTextOverlay.getInstance();
        overlay.init(w, h);
        overlay.overlay(frame, "HELLO");

        // Text pixels raise luma above 200, and their chroma bytes become 128.
        int bright = 0, grey = 0;
        for (int i = 0; i < w * h; i++) {
            if ((frame[i] & 0xff) > 200) bright++;
        }
        for (int i = w * h; i < frame.length; i++) {
            if ((frame[i] & 0xff) == 128) grey++;
        }
        assertTrue(bright > 20);
        assertTrue(grey > 10);
        // The last luma byte, index 76799, and the last chroma byte keep their fill values, so the
        // text does not reach the bottom-right corner.
        assertEquals(40, frame[(h - 1) * w + w - 1]);
        assertEquals((byte) 200, frame[frame.length - 1]);
    }

    @Test
    public void md5GivesLowercaseHexOnceAndTwice() {
        // abc and its lowercase hex digest form a published MD5 test vector.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5("abc"));
        // MD5D equals MD5 applied to the hex digest of its input.
        assertEquals(MD5Util.MD5("900150983cd24fb0d6963f7d28e17f72"), MD5Util.MD5D("abc"));
        // Two different non-ASCII strings give different digests.
        assertNotEquals(MD5Util.MD5("张"), MD5Util.MD5("李"));
    }
}
