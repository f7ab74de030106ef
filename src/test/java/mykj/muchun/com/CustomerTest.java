/*
 * Exercises the customer screens reached from the home screen's Customers tile: the list with its
 * search, the add form, and the customer form in detail mode with editing, deleting, check rows
 * and Compare. setUp only resets state, sets up Wi-Fi and takes the database helper; each test
 * stores its data through that helper and only then calls openList, so the list is built from it.
 * Forms are ListViews whose rows hold EditTexts, reached through field, and openCustomer asserts
 * detailMode 1 before building the screen from the intent the list started. Results are checked
 * both on screen and in the database.
 */
package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import mykj.muchun.com.Activity.LuAddCustomtActivity;
import mykj.muchun.com.Activity.LuCheckInfoDetailActivity;
import mykj.muchun.com.Activity.LuCompareActivity;
import mykj.muchun.com.Activity.LuCustomListActivity;
import mykj.muchun.com.Activity.LuMainActivity;
import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.DataCenter.LuCustomInfoModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;

/** Customers from the home screen's Customers tile: list, search, add, view, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerTest {
    private LuLocalFileSQLiteOpenHelper db;
    private ActivityController<LuCustomListActivity> listController;
    private LuCustomListActivity list;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // A Wi-Fi address and network name are set before the home screen is launched, as in
        // HomeTest.
        TestSupport.wifi("10.0.0.5", "Home");
        db = TestSupport.db();
    }

    private void openList() throws Exception {
        // The list is reached through the home tile, so it is built from the intent the home
        // screen really starts.
        LuMainActivity main = TestSupport.launch();
        TestSupport.click(main.findViewById(R.id.customer_layout).findViewById(R.id.clickTextView));
        listController = Robolectric.buildActivity(LuCustomListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        list = listController.get();
    }

    private ListView rows() {
        return list.findViewById(R.id.listview);
    }

    private String rowName(int i) {
        return ((TextView) TestSupport.row(rows(), i).findViewById(R.id.name_textview)).getText().toString();
    }

    private static EditText field(ListView form, int i) {
        // Each form row holds its input in an EditText with the same id, so row i gives field i.
        return TestSupport.row(form, i).findViewById(R.id.edittext_view);
    }

    private LuAddCustomtActivity openCustomer(int row) {
        // Clicking a list row opens that customer in detail mode, and the returned screen is built
        // from that intent.
        TestSupport.clickRow(rows(), row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("detailMode", 0));
        return Robolectric.buildActivity(LuAddCustomtActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsEveryCustomerNewestFirstAndSearchFiltersByNameOrMobile() throws Exception {
        // Alice is stored first and Bob a second later, so newest-first puts Bob in row 0.
        db.insertCustomInfo("Alice", "30", "0", "13800001111", "North", "1 Road");
        TestSupport.nextSecond();
        db.insertCustomInfo("Bob", "40", "1", "13900002222", "South", "2 Road");
        // Only Alice gets a check, so Bob's row shows the no-check text in place of a date.
        db.insertCheckInfo("" + db.searchCustom("Alice").get(0).customID);
        openList();

        assertEquals(2, rows().getAdapter().getCount());
        assertEquals("Bob", rowName(0));
        assertEquals("Alice", rowName(1));
        assertEquals(list.getString(R.string.main_customer_no_check), ((TextView) TestSupport.row(rows(), 0).findViewById(R.id.datetime_textview)).getText().toString());
        assertEquals(ContextCompat.getColor(list, R.color.custom_list_bg_color1), ((ColorDrawable) TestSupport.row(rows(), 1).getBackground()).getColor());
        // The total line is filled with 2 and 1; two customers and one check are stored.
        assertEquals(String.format(list.getString(R.string.main_customer_total_info), 2, 1), ((TextView) list.findViewById(R.id.totalinfo_textview)).getText().toString());
        View root = list.getWindow().getDecorView();
        // Draws the whole decor view into a bitmap, which the native graphics mode makes real
        // pixels; pixel (1, 1) lies in the band behind the status bar.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // the band behind the status bar, above the title bar, takes the bar's colour
        assertEquals(ContextCompat.getColor(list, R.color.colorPrimary), screen.getPixel(1, 1));

        ((SearchView) list.findViewById(R.id.search_view)).setQuery("2222", false);
        TestSupport.settle();
        assertEquals(1, rows().getAdapter().getCount());
        assertEquals("Bob", rowName(0));
    }

    @Test
    public void addingACustomerStoresItOnlyWhenEveryFieldIsFilled() throws Exception {
        openList();
        // The title layout's third child is the add button.
        TestSupport.click(((ViewGroup) list.findViewById(R.id.title_layout)).getChildAt(2));
        LuAddCustomtActivity add = TestSupport.next(list, LuAddCustomtActivity.class);
        ListView form = add.findViewById(R.id.listview);
        TestSupport.assertReachable(add, TestSupport.row(form, 0));
        // The form's first five rows take name, age, mobile and two address fields, in that order.
        String[] values = {"Carol", "25", "13600004444", "West", "3 Road"};
        for (int i = 0; i < values.length; i++) {
            field(form, i).setText(values[i]);
        }
        // Clearing the mobile (field 2) makes save fail with "Please enter: " and that field's
        // label: nothing is stored and the form stays open.
        field(form, 2).setText("");
        // The save button sits in the form's last row.
        int save = form.getAdapter().getCount() - 1;

        TestSupport.click(TestSupport.row(form, save).findViewById(R.id.confirm_button));
        assertEquals("Please enter: " + add.getString(R.string.main_customer_mobile), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.queryAllCustom().size());
        assertFalse(add.isFinishing());

        field(form, 2).setText("13600004444");
        TestSupport.click(TestSupport.row(form, save).findViewById(R.id.confirm_button));
        assertEquals(add.getString(R.string.global_save_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // Pausing and resuming the list is expected to reload it, which puts the new customer
        // Carol first.
        listController.pause().resume();
        assertEquals("Carol", rowName(0));
    }

    @Test
    public void aCustomerOpensReadOnlyAndIsEditedThenDeletedKeepingTheFiles() throws Exception {
        int id = TestSupport.storeAlice();
        LuCheckInfoModel check = db.insertCheckInfo("" + id);
        TestSupport.storeFile("a.jpg", 0, id, check.checkID, 1000000L);
        openList();
        LuAddCustomtActivity detail = openCustomer(0);
        ListView form = detail.findViewById(R.id.listview);
        assertEquals("Alice", field(form, 0).getText().toString());
        // In detail mode the fields open disabled.
        assertFalse(field(form, 0).isEnabled());

        // The edit button enables the fields and turns the right button's text to Done.
        TestSupport.click(detail.getSupportActionBar().getCustomView().findViewById(R.id.edit_button));
        assertTrue(field(form, 0).isEnabled());
        assertEquals(detail.getString(R.string.global_done), ((TextView) detail.getSupportActionBar().getCustomView().findViewById(R.id.right_text_button)).getText().toString());
        field(form, 0).setText("Alice Li");
        // A non-numeric age like "3a" is refused with a toast naming the age field, and the stored
        // name stays unchanged.
        field(form, 1).setText("3a");
        // In this form the confirm button in row 7 saves the edit.
        TestSupport.click(TestSupport.row(form, 7).findViewById(R.id.confirm_button));
        assertEquals("Please enter: " + detail.getString(R.string.main_customer_age), ShadowToast.getTextOfLatestToast());
        assertEquals("Alice", db.getCustomByCustomID("" + id).name);
        field(form, 1).setText("31");
        TestSupport.click(TestSupport.row(form, 7).findViewById(R.id.confirm_button));
        assertEquals("Alice Li", db.getCustomByCustomID("" + id).name);

        // The last row's confirm button deletes the customer only after the dialog's commit button
        // is pressed.
        TestSupport.click(TestSupport.row(form, form.getAdapter().getCount() - 1).findViewById(R.id.confirm_button));
        TestSupport.clickDialog(R.id.lxDialogPromptCommitBtn);
        assertNull(db.getCustomByCustomID("" + id));
        // The customer's picture stays, now counted among the pictures bound to no customer.
        assertEquals(1, db.unbindCustomPicCount());
        assertEquals(detail.getString(R.string.main_customer_deleted_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aCheckRowOpensTheCheckAndCompareOpensTheCompareScreen() throws Exception {
        int id = TestSupport.storeAlice();
        LuCheckInfoModel check = db.insertCheckInfo("" + id);
        openList();
        LuAddCustomtActivity detail = openCustomer(0);
        ListView form = detail.findViewById(R.id.listview);

        assertEquals(detail.getString(R.string.check_detail_title), ((TextView) TestSupport.row(form, 6).findViewById(R.id.detail_textview)).getText().toString());
        // Earlier starts are cleared so the null check below proves that row 5 started nothing.
        shadowOf(detail).clearNextStartedActivities();
        TestSupport.clickRow(form, 5);
        assertNull(shadowOf(detail).getNextStartedActivity());
        TestSupport.clickRow(form, 6);
        assertEquals(LuCheckInfoDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The detail screen receives its check through the static mCheckInfoModel, set before it
        // starts.
        assertEquals(check.checkID, LuCheckInfoDetailActivity.mCheckInfoModel.checkID);

        TestSupport.click(TestSupport.row(form, form.getAdapter().getCount() - 1).findViewById(R.id.confirm_button));
        assertEquals(LuCompareActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Compare likewise receives the customer through the static mCustomModel.
        LuCustomInfoModel shown = LuCompareActivity.mCustomModel;
        assertEquals(id, shown.customID);
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp")
    public void onASmallScreenEachFieldKeepsItsTextWhenScrolledAwayAndBack() throws Exception {
        int id = TestSupport.storeAlice();
        for (int i = 0; i < 8; i++) {
            // Eight checks lengthen the form, so its rows scroll off and are recycled.
            db.insertCheckInfo("" + id);
        }
        openList();
        LuAddCustomtActivity detail = openCustomer(0);
        ListView form = detail.findViewById(R.id.listview);
        TestSupport.click(detail.getSupportActionBar().getCustomView().findViewById(R.id.edit_button));
        field(form, 0).setText("Alice Li");
        // Scrolls 60 px at a time, 60 times down and then 60 times back, settling after each step
        // so recycled rows rebind.
        for (int dy : new int[]{60, -60}) {
            for (int i = 0; i < 60; i++) {
                form.scrollListBy(dy);
                TestSupport.settle();
            }
        }
        // The edited name and the untouched age survive recycling, and saving stores the edit
        // while keeping the other fields.
        assertEquals("Alice Li", field(form, 0).getText().toString());
        assertEquals("30", field(form, 1).getText().toString());
        TestSupport.click(TestSupport.row(form, 7).findViewById(R.id.confirm_button));
        assertEquals("Alice Li", db.getCustomByCustomID("" + id).name);
        assertEquals("North", db.getCustomByCustomID("" + id).address);
    }
}
