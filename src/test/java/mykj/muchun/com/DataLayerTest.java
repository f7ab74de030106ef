/*
 * Checks queryAll's paging with five unbound pictures stored at rising times, so p5 is newest;
 * pages of two begin with p5, then p3, and the third page holds only p1.
 */
package mykj.muchun.com;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;

/** The album's paging, which no screen's test reaches past its first page. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private LuLocalFileSQLiteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        db = TestSupport.db();
    }

    @Test
    public void filesArePagedNewestFirst() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // Times of 1000000 × i make p5 the newest and p1 the oldest.
            TestSupport.storeFile("p" + i + ".jpg", 0, -1, -1, i * 1000000L);
        }
        // With a page size of 2, page 1 starts at p5 and page 2 at p3, so page numbers start at 1.
        assertEquals("p5.jpg", db.queryAll(null, 0, 1, 2).get(0).fileName);
        assertEquals("p3.jpg", db.queryAll(null, 0, 2, 2).get(0).fileName);
        List<LuLocalFileModel> last = db.queryAll(null, 0, 3, 2);
        assertEquals(1, last.size());
        assertEquals("p1.jpg", last.get(0).fileName);
    }
}
