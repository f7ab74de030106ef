/*
 * Holds one check record, read from a database cursor, together with its attached files in
 * fileList. Instances sort newest first by createTime. Helpers cut the date part from updatedTime
 * and tell whether any attached file is a photo.
 */
package mykj.muchun.com.DataCenter;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LuCheckInfoModel implements Comparable<LuCheckInfoModel> {

	public boolean isFreePictures = false;
	public int checkID = -1;
	public int customID = -1;
	public String medicine = null;
	public String result = null;
	public String doctor = null;
	public String suggest = null;
	public String createTime = null;
	public String updatedTime = null;
	public boolean isSelected = false;
	public List<LuLocalFileModel> fileList = new ArrayList<LuLocalFileModel>();
	

	public LuCheckInfoModel() {
	}

	/**
	 * Reads the cursor's current row by column name, so the cursor must already be positioned on a
	 * row. fileList starts empty for callers to fill.
	 */
	public LuCheckInfoModel(Cursor cursor) {
		checkID = cursor.getInt(cursor.getColumnIndex("id"));
		customID = cursor.getInt(cursor.getColumnIndex("customID"));
		medicine = cursor.getString(cursor.getColumnIndex("medicine"));
		result = cursor.getString(cursor.getColumnIndex("result"));
		doctor = cursor.getString(cursor.getColumnIndex("doctor"));
		suggest = cursor.getString(cursor.getColumnIndex("suggest"));
		createTime = cursor.getString(cursor.getColumnIndex("createTime"));
		updatedTime = cursor.getString(cursor.getColumnIndex("updatedTime"));
		fileList = new ArrayList<LuLocalFileModel>();
	}

	public void initWithFreePictures() {
		isFreePictures = true;
	}

	public String descryption(){
		return String.format("\ncheckID = %d\ncustomID = %d\nmedicine = %s\nresult = %s\ndoctor = %s\nsuggest = %s\ncreateTime = %s\nupdatedTime = %s\n",checkID,customID,medicine,result,doctor,suggest,createTime,updatedTime);
	}

	public String getUpdatedDate() {

		// Keeps the first 10 characters, which is the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss
		// stamp. A null or shorter value throws.
		return updatedTime.substring(0, 10);
	}

	public boolean hasImage() {

		// Returns true at the first non-video file. An empty list, or one holding only videos,
		// gives false.
		for(LuLocalFileModel model : fileList) {
			if(model.isVideo == true) continue;
			return true;
		}
		return false;
	}

	@Override
	public int compareTo(LuCheckInfoModel another) {

		// The arguments are swapped, so the later createTime sorts first. Plain string comparison
		// matches time order only for zero-padded timestamps; a null createTime on either side
		// throws.
		return another.createTime.compareTo(createTime);
	}
}
