/*
 * Describes one photo or video file, built either from a path on disk or from a database row. The
 * path constructor reads the file's name, modification time and size. The cursor constructor
 * rebuilds the full path from the directory LuFileManager gives for the file type. Date helpers
 * split dateTime, formatted yyyy-MM-dd HH:mm:ss, into date and time parts. getHeaderID turns the
 * date into one number per day, and sorting puts newer files first.
 */
package mykj.muchun.com.DataCenter;

import android.content.Context;
import android.database.Cursor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import mykj.muchun.com.Tools.LuFileManager;

public class LuLocalFileModel implements Comparable<LuLocalFileModel> {

	/**
	 * Codes stored in filetype; isVideo is derived by comparing against the video code.
	 */
	public static final int LuLocalFileType_photo = 0;
	public static final int LuLocalFileType_video = 1;

	public int fileID = 0;
	public int customID = -1;
	public int checkID = -1;
	public String fileName = null;
	public String filePath = null;
	public String previewPath = null;
	public String dateTime = null;
	public String videoDuration = null;
	public long fileSize = 0;
	public boolean isVideo = false;
	public boolean isSelected = false;
	public int filetype = 0;

	public String customName = null;
	public String customMobile = null;

	public LuLocalFileModel(Context context, String fullPathName, int customID, int checkID, int fileType) {

		String fileName = LuFileManager.lastPathComponent(fullPathName);
		File file = new File(fullPathName);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// File.lastModified returns 0 for a missing file, so such a file gets the epoch in local
		// time as its date.
		String datetime = formatter.format(new Date(file.lastModified()));

		if(LuFileManager.isVideo(fileName)) {
			previewPath = fullPathName;
			Glide.with(context).load(fullPathName).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL);



		} else {
			previewPath = fullPathName;
			Glide.with(context).load(fullPathName).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL);
		}

		// File.length returns 0 for a missing file.
		long fileSize = file.length();

		this.fileID = 0;
		this.customID = customID;
		this.checkID = checkID;
		this.fileName = fileName;
		this.filePath = fullPathName;
		this.dateTime = datetime;
		this.videoDuration = "00:00";
		this.fileSize = fileSize;
		this.filetype = fileType;
		// isVideo follows the fileType argument, not the extension check above.
		this.isVideo = (fileType == LuLocalFileType_video);
	}
	
	public LuLocalFileModel(Cursor cursor) {
		
		fileID = cursor.getInt(cursor.getColumnIndex("id"));
		customID = cursor.getInt(cursor.getColumnIndex("customID"));
		checkID = cursor.getInt(cursor.getColumnIndex("checkID"));
		fileName = cursor.getString(cursor.getColumnIndex("fileName"));
		dateTime = cursor.getString(cursor.getColumnIndex("fileTime"));
		fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
		filetype = cursor.getInt(cursor.getColumnIndex("filetype"));
		
		// Only photos and videos get a directory. Any other type leaves filePath and previewPath null.
		if(filetype == LuLocalFileType_photo) {
			filePath = LuFileManager.IMAGE_FILE_PATH + fileName;
		} else if(filetype == LuLocalFileType_video) {
			filePath = LuFileManager.VIDEO_FILE_PATH + fileName;
		}
		isVideo = (filetype == LuLocalFileType_video);
		videoDuration = "00:00";
		previewPath = filePath;
	}

	/**
	 * fileID -1 marks an object not built from a database row; the path constructor uses 0
	 * instead.
	 */
	public LuLocalFileModel() {
		fileID = -1;
	}
	
	public String descryption(){
		return String.format("fileid = %s, customID = %s filename = %s previewPath = %s", fileID, customID, fileName, previewPath);
	}

	public String getFileDate() {

		// Returns the yyyy-MM-dd part and throws when dateTime is null or shorter than 10
		// characters.
		return dateTime.substring(0, 10);
	}

	public String getFileTime() {
		// Skips the date and the separating space at index 10, so a yyyy-MM-dd HH:mm:ss value
		// yields its HH:mm:ss part.
		return dateTime.substring(11, dateTime.length());
	}

	public long getHeaderID() {
		// Removing the dashes from yyyy-MM-dd leaves eight digits. Files from the same day share
		// one ID, and later days give larger IDs.
		String date = getFileDate().replace("-", "");
		return Long.parseLong(date);
	}

	@Override
	public int compareTo(LuLocalFileModel another) {

		// Reversed comparison, so the later dateTime sorts first; a null dateTime on either side
		// throws.
		return another.dateTime.compareTo(this.dateTime);
	}
}
