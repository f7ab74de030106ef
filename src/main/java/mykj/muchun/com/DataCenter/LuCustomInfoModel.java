/*
 * Holds one record read from a database row, plus a list of its check records. checkCount is read
 * from the row, not counted from checkList. Sorting orders by createTime, newest first, and
 * getCheckDateString returns the date part of updatedTime.
 */
package mykj.muchun.com.DataCenter;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LuCustomInfoModel implements Comparable<LuCustomInfoModel> {

	public int customID = -1;
	public String name = null;
	public int age = 0;
	public String sex = null;
	public String mobile = null;
	public String address = null;
	public String addressDetail = null;
	public int checkCount = 0;
	public String createTime = null;
	public String updatedTime = null;
	public boolean isSelected = false;
	public List<LuCheckInfoModel> checkList = new ArrayList<LuCheckInfoModel>();
	
	public LuCustomInfoModel() {
	}

	/**
	 * Columns are looked up by name on the cursor's current row. getColumnIndex gives -1 for a
	 * missing column, and the following read then fails.
	 */
	public LuCustomInfoModel(Cursor cursor) {
		customID = cursor.getInt(cursor.getColumnIndex("id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		age = cursor.getInt(cursor.getColumnIndex("age"));
		sex = cursor.getString(cursor.getColumnIndex("sex"));
		mobile = cursor.getString(cursor.getColumnIndex("mobile"));
		address = cursor.getString(cursor.getColumnIndex("address"));
		addressDetail = cursor.getString(cursor.getColumnIndex("addressDetail"));
		createTime = cursor.getString(cursor.getColumnIndex("createTime"));
		updatedTime = cursor.getString(cursor.getColumnIndex("updatedTime"));
		// Because checkCount comes from the row, it can differ from checkList.size(), which starts
		// at zero here.
		checkCount = cursor.getInt(cursor.getColumnIndex("checkCount"));
		checkList = new ArrayList<LuCheckInfoModel>();
	}

	public String getCheckDateString() {
		// Keeps the first 10 characters, the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss stamp. A
		// null or shorter value throws.
		return updatedTime.substring(0, 10);
	}

	public String descryption(){
		return String.format("\ncustomID = %d\nname = %s\nage = %d\nsex = %s\nmobile = %s\n"
						+ "address = %s\naddressDetail = %s\nthis.checkCount = %d\ncreateTime = %s\n"
						+ "updatedTime = %s\n",customID,name,age,
						sex,mobile,address,addressDetail,checkCount,createTime,updatedTime);
	}

	@Override
	public int compareTo(LuCustomInfoModel another) {

		// Reversed comparison, so newer records come first. Zero-padded timestamps make text order
		// match time order, and a null createTime throws.
		return another.createTime.compareTo(createTime);
	}
}
