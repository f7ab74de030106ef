package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.DataCenter.LuCustomInfoModel;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;

/** The data rules that the customer, check and album screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private LuLocalFileSQLiteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        db = TestSupport.db();
    }

    private static List<String> names(List<LuCustomInfoModel> list) {
        List<String> names = new ArrayList<>();
        for (LuCustomInfoModel m : list) {
            names.add(m.name);
        }
        return names;
    }

    private String idOf(String name) {
        return "" + db.searchCustom(name).get(0).customID;
    }

    @Test
    public void customersAreListedNewestFirstAndFoundByNameOrMobile() throws Exception {
        db.insertCustomInfo("Alice", "30", "0", "13800001111", "North", "1 Road");
        TestSupport.nextSecond();
        db.insertCustomInfo("Bob", "40", "1", "13900002222", "South", "2 Road");

        assertEquals(List.of("Bob", "Alice"), names(db.queryAllCustom()));
        assertEquals(List.of("Alice"), names(db.searchCustom("lic")));
        assertEquals(List.of("Bob"), names(db.searchCustom("0002")));
        assertEquals(List.of(), names(db.searchCustom("Carol")));
    }

    @Test
    public void updatingACustomerStoresTheNewValues() {
        db.insertCustomInfo("Alice", "30", "0", "13800001111", "North", "1 Road");
        LuCustomInfoModel alice = db.getCustomByCustomID(idOf("Alice"));
        alice.mobile = "13700003333";
        alice.age = 31;
        db.updateCustomInfo(alice);

        LuCustomInfoModel stored = db.getCustomByCustomID("" + alice.customID);
        assertEquals("13700003333", stored.mobile);
        assertEquals(31, stored.age);
    }

    @Test
    public void checkCountFollowsInsertedAndDeletedChecks() throws Exception {
        db.insertCustomInfo("Alice", "30", "0", "13800001111", "North", "1 Road");
        String id = idOf("Alice");
        LuCheckInfoModel first = db.insertCheckInfo(id);
        TestSupport.nextSecond();
        LuCheckInfoModel second = db.insertCheckInfo(id);
        assertEquals(2, db.getCustomByCustomID(id).checkCount);
        TestSupport.storeFile("a.jpg", 0, Integer.parseInt(id), first.checkID, 1000000L);

        db.deleteCheckInfo("" + first.checkID, id);

        assertEquals(1, db.getCustomByCustomID(id).checkCount);
        assertEquals(second.checkID, db.queryCheckListForCustom(id).get(0).checkID);
        // the deleted check's file stays with the customer
        LuLocalFileModel file = db.queryAll(id, 0, 1, 10).get(0);
        assertEquals(-1, file.checkID);
    }

    @Test
    public void updatingACheckStoresItsFieldsAndListsItFirst() throws Exception {
        db.insertCustomInfo("Alice", "30", "0", "13800001111", "North", "1 Road");
        String id = idOf("Alice");
        LuCheckInfoModel first = db.insertCheckInfo(id);
        TestSupport.nextSecond();
        db.insertCheckInfo(id);
        TestSupport.nextSecond();
        first.medicine = "eye drops";
        first.result = "fine";
        db.updateCheckInfo(first);

        LuCheckInfoModel top = db.queryCheckListForCustom(id).get(0);
        assertEquals(first.checkID, top.checkID);
        assertEquals("eye drops", top.medicine);
        assertEquals("fine", top.result);
    }

    @Test
    public void deletingACustomerRemovesTheChecksAndKeepsTheFilesUnbound() throws Exception {
        db.insertCustomInfo("Alice", "30", "0", "13800001111", "North", "1 Road");
        String id = idOf("Alice");
        LuCheckInfoModel check = db.insertCheckInfo(id);
        TestSupport.storeFile("a.jpg", 0, Integer.parseInt(id), check.checkID, 1000000L);

        db.deleteCustom(id);

        assertNull(db.getCustomByCustomID(id));
        assertEquals(0, db.queryCheckListForCustom(id).size());
        assertEquals(1, db.unbindCustomPicCount());
        LuLocalFileModel file = db.queryAll("-1", 0, 1, 10).get(0);
        assertEquals(-1, file.checkID);
    }

    @Test
    public void fileRowsAreFilteredByTypeCustomerAndMissingFile() throws Exception {
        db.insertCustomInfo("Alice", "30", "0", "13800001111", "North", "1 Road");
        int alice = Integer.parseInt(idOf("Alice"));
        TestSupport.storeFile("p1.jpg", 0, alice, -1, 1000000L);
        TestSupport.storeFile("p2.jpg", 0, -1, -1, 2000000L);
        File gone = TestSupport.storeFile("p3.jpg", 0, -1, -1, 3000000L);
        TestSupport.storeFile("v1.mp4", 1, alice, -1, 4000000L);
        gone.delete();

        List<LuLocalFileModel> photos = db.queryAll(null, 0, 1, 10);
        assertEquals(2, photos.size());
        assertEquals("p2.jpg", photos.get(0).fileName);
        assertEquals("Alice", photos.get(1).customName);
        assertEquals("p1.jpg", db.queryAll("" + alice, 0, 1, 10).get(0).fileName);
        assertEquals("v1.mp4", db.queryAll(null, 1, 1, 10).get(0).fileName);

        db.checkInvalidFiles(0);
        assertEquals(1, db.unbindCustomPicCount());
    }

    @Test
    public void filesArePagedNewestFirst() throws Exception {
        for (int i = 1; i <= 5; i++) {
            TestSupport.storeFile("p" + i + ".jpg", 0, -1, -1, i * 1000000L);
        }
        assertEquals("p5.jpg", db.queryAll(null, 0, 1, 2).get(0).fileName);
        assertEquals("p3.jpg", db.queryAll(null, 0, 2, 2).get(0).fileName);
        List<LuLocalFileModel> last = db.queryAll(null, 0, 3, 2);
        assertEquals(1, last.size());
        assertEquals("p1.jpg", last.get(0).fileName);
    }
}
