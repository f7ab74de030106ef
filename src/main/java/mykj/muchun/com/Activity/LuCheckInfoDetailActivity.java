/*
 * Shows one check record's four text fields and its file grid, and switches between a read-only
 * view and an edit mode. Callers hand in the record through the static mCheckInfoModel and
 * mCustomModel before starting the screen; setupSubviews reads them at once. In edit mode, added
 * and removed files are only staged in the static mAddedList and mDeletedList. onResume merges
 * them into the grid, and saveBtnAction writes the text, the staged files and the in-memory file
 * list through LuLocalFileSQLiteOpenHelper. Upload sends the stored file paths off the UI thread
 * and opens a QR share screen with the returned server path.
 */
package mykj.muchun.com.Activity;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.DataCenter.LuCustomInfoModel;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.DisplayUtil;
import mykj.muchun.com.Tools.LuBasicApplication;
import mykj.muchun.com.Tools.LuHttpUtil;
import mykj.muchun.com.Tools.LuLog;
import mykj.muchun.com.Tools.LuUtils;
import mykj.muchun.com.View.GirdView.LuAlbumGridView.LuCheckDetailGridAdapter;
import mykj.muchun.com.View.LuActionBar;
import mykj.muchun.com.View.LuAlbumToolView;

import org.json.JSONException;
import org.json.JSONObject;

public class LuCheckInfoDetailActivity extends LuBasicActivity {
    /**
     * Dialog type passed to showPrompt for the delete confirmation; onLuDialogCommit compares
     * against it to tell this prompt apart from others, such as the type 0 used by
     * compareBtnAction.
     */
    private static final int LuDialogType_delete_custom = 1;
    /**
     * Must be set before the activity starts: setupSubviews and onResume dereference it without a
     * null check.
     */
    public static LuCheckInfoModel mCheckInfoModel;
    public static LuCustomInfoModel mCustomModel;
    /**
     * Staged file changes, public and static so they outlive any one instance; they are cleared on
     * entering or leaving edit mode and after a save.
     */
    public static List<LuLocalFileModel> mAddedList = new ArrayList<LuLocalFileModel>();
    public static List<LuLocalFileModel> mDeletedList = new ArrayList<LuLocalFileModel>();
    /**
     * Consumed by onResume, which rebuilds the grid only while it is true and then resets it.
     */
    public static boolean isUpdatedData = true;

    private EditText mMedicineEdittext = null;
    private EditText mResultEdittext = null;
    private EditText mDoctorEdittext = null;
    private EditText mSuggestEdittext = null;
    private RelativeLayout mConfirmLayout = null;
    private LinearLayout mCompareLayout = null;

    public GridView mGridView = null;
    public LinearLayout mGridViewLayout = null;
    private LuCheckDetailGridAdapter mGridAdp = null;

    /**
     * Starts false, so the screen opens read-only; updateEditState and the grid click handler
     * branch on it.
     */
    private boolean bEnableEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_info_detail);
        applayCustomActionBar(getString(R.string.check_detail_title));
        this.translucentStatusBar();

        // Forces the first onResume to fill the grid, even if an earlier instance left the shared
        // static flag false.
        isUpdatedData = true;
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.nav_bian);

        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown list is added + stored − deleted, with added files first to match saveBtnAction's
        // addAll(0, ...). Example: added [A], stored [B, C], deleted [C] gives [A, B].
        if (isUpdatedData) {
            isUpdatedData = false;
            List<LuLocalFileModel>list = new ArrayList<LuLocalFileModel>();
            list.addAll(mAddedList);
            list.addAll(mCheckInfoModel.fileList);
            list.removeAll(mDeletedList);
            mGridAdp.setList(list);

            // The grid container's height is set explicitly, so it must be recomputed after the
            // adapter gets a new list.
            doResizeGirdview();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width changes on rotation, so the height derived from it is recomputed here.
        doResizeGirdview();
    }

    private void doResizeGirdview() {
        int screenW = DisplayUtil.widthPixels(m_context);
        ViewGroup.LayoutParams params = mGridViewLayout.getLayoutParams();
        // Height comes from the adapter for the current screen width and is applied to the
        // wrapping LinearLayout, not to the GridView itself.
        params.height = mGridAdp.getGridviewHeight(screenW);
        mGridViewLayout.setLayoutParams(params);
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        this.bindContentWindowInsets(1);

        mGridViewLayout = (LinearLayout) findViewById(R.id.gridview_layout);
        mConfirmLayout = (RelativeLayout) findViewById(R.id.confirm_layout);
        mCompareLayout = (LinearLayout) findViewById(R.id.compare_layout);

        // Each field is filled from the record; its hint is the shared placeholder text followed
        // by the field's label.
        mMedicineEdittext = (EditText) findViewById(R.id.medicine_edittext);
        mMedicineEdittext.setText(mCheckInfoModel.medicine);
        mMedicineEdittext.setHint(getString(R.string.main_add_customer_placehold) + getString(R.string.check_medicine));

        mResultEdittext = (EditText) findViewById(R.id.result_edittext);
        mResultEdittext.setText(mCheckInfoModel.result);
        mResultEdittext.setHint(getString(R.string.main_add_customer_placehold) + getString(R.string.check_result));

        mDoctorEdittext = (EditText) findViewById(R.id.doctor_edittext);
        mDoctorEdittext.setText(mCheckInfoModel.doctor);
        mDoctorEdittext.setHint(getString(R.string.main_add_customer_placehold) + getString(R.string.check_doctor));

        mSuggestEdittext = (EditText) findViewById(R.id.suggess_edittext);
        mSuggestEdittext.setText(mCheckInfoModel.suggest);
        mSuggestEdittext.setHint(getString(R.string.main_add_customer_placehold) + getString(R.string.check_suggest));

        TextView titleTextView = (TextView) findViewById(R.id.title_medicine_textview);
        titleTextView.setText(getString(R.string.check_medicine) + ":");

        titleTextView = (TextView) findViewById(R.id.title_result_textview);
        titleTextView.setText(getString(R.string.check_result) + ":");

        titleTextView = (TextView) findViewById(R.id.title_doctor_textview);
        titleTextView.setText(getString(R.string.check_doctor) + ":");

        titleTextView = (TextView) findViewById(R.id.title_suggest_textview);
        titleTextView.setText(getString(R.string.check_suggest) + ":");

        mGridView = (GridView) findViewById(R.id.girdview);
        mGridAdp = new LuCheckDetailGridAdapter(this.m_context, mGridView);
        mGridView.setAdapter(mGridAdp);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick " + position);
                // In edit mode only cell 0 reacts, opening the local album in select mode; other
                // cells do nothing here. In view mode the position indexes
                // mCheckInfoModel.fileList directly.
                if (bEnableEdit) {
                    //进入添加模式
                    if (position == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSelectMode", true);
                        LuUtils.gotoActivity(m_context, LuLocalAlbumActivity.class, bundle);
                    }
                } else {
                    //进入预览
                    willPlayFile(mCheckInfoModel.fileList.get(position));
                }
            }
        });

        // Applies the initial read-only state after all views exist, since updateEditState touches
        // each of them.
        this.updateEditState();
    }

    /**
     * Single place that syncs the widgets with bEnableEdit: the confirm bar shows and the compare
     * bar hides in edit mode, the fields are enabled, and their text color switches.
     */
    private void updateEditState() {
        mGridAdp.setEdit(bEnableEdit);
        mConfirmLayout.setVisibility(bEnableEdit ? View.VISIBLE : View.GONE);
        mCompareLayout.setVisibility(bEnableEdit ? View.GONE : View.VISIBLE);

        mMedicineEdittext.setEnabled(bEnableEdit);
        mResultEdittext.setEnabled(bEnableEdit);
        mDoctorEdittext.setEnabled(bEnableEdit);
        mSuggestEdittext.setEnabled(bEnableEdit);

        mMedicineEdittext.setTextColor(ContextCompat.getColor(m_context, bEnableEdit ? R.color.generalTextColor : R.color.generalDetailTextColor));
        mResultEdittext.setTextColor(ContextCompat.getColor(m_context, bEnableEdit ? R.color.generalTextColor : R.color.generalDetailTextColor));
        mDoctorEdittext.setTextColor(ContextCompat.getColor(m_context, bEnableEdit ? R.color.generalTextColor : R.color.generalDetailTextColor));
        mSuggestEdittext.setTextColor(ContextCompat.getColor(m_context, bEnableEdit ? R.color.generalTextColor : R.color.generalDetailTextColor));
    }

    /**
     * Videos go to the system player; images open the preview with every image of the record and
     * the tapped one preselected.
     */
    public void willPlayFile(LuLocalFileModel model) {
        //进入预览
        //playfile
        if (model.isVideo) {
            // Sets the application-wide isIgnoreAutoExitAPP flag before handing off to the system
            // player.
            LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = true;
            LuUtils.playVideoBySystem(model.filePath, m_context);
        } else {
            ArrayList<String> dataArray = new ArrayList<String>();
            ArrayList<String> fileidArray = new ArrayList<String>();
            // index counts the images before the tapped one, skipping videos, and futureIndex
            // keeps that count once fileID matches. Example: [img1, video, img2, img3] with img2
            // tapped gives futureIndex 1.
            int futureIndex = 0, index = 0;
            for (int i = 0; i < mCheckInfoModel.fileList.size(); i ++) {
                LuLocalFileModel fmodel = mCheckInfoModel.fileList.get(i);
                if (!fmodel.isVideo) {
                    if (fmodel.fileID == model.fileID) {
                        futureIndex = index;
                    } else {
                        index ++;
                    }
                    dataArray.add(fmodel.filePath);
                    fileidArray.add(String.valueOf(fmodel.fileID));
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("index", futureIndex);
            bundle.putStringArrayList("dataArray", dataArray);
            bundle.putStringArrayList("fileidArray", fileidArray);
            bundle.putInt("tooltype", LuAlbumToolView.LuToolViewType_share);
            LuUtils.gotoActivity(m_context, LuLocalImagePreviewActivity.class, bundle);
        }
    }

    /**
     * Also called with a null view from willSelectAll. Text goes to the record first, then staged
     * deletions and additions are written, and the in-memory list is updated to mirror the
     * database.
     */
    public void saveBtnAction(View view) {
        //save
        String medicine = mMedicineEdittext.getText().toString();
        String result = mResultEdittext.getText().toString();
        String doctor = mDoctorEdittext.getText().toString();
        String suggest = mSuggestEdittext.getText().toString();

        mCheckInfoModel.medicine = medicine;
        mCheckInfoModel.result = result;
        mCheckInfoModel.doctor = doctor;
        mCheckInfoModel.suggest = suggest;
        LuLocalFileSQLiteOpenHelper.getInstance(m_context).updateCheckInfo(mCheckInfoModel);
        if (mDeletedList.size() > 0) {
            for (LuLocalFileModel model : mDeletedList) {
                // Removed files get customID and checkID -1 instead of this record's IDs before
                // being written back, rather than being deleted.
                model.customID = -1;
                model.checkID = -1;
            }
            LuLocalFileSQLiteOpenHelper.getInstance(m_context).updateFilelist(mDeletedList);
            mCheckInfoModel.fileList.removeAll(mDeletedList);
        }

        if (mAddedList.size() > 0) {
            for (LuLocalFileModel model : mAddedList) {
                model.customID = mCheckInfoModel.customID;
                model.checkID = mCheckInfoModel.checkID;
            }
            LuLocalFileSQLiteOpenHelper.getInstance(m_context).updateFilelist(mAddedList);
            // Added files go to the front, the same order onResume uses, so the grid does not
            // reorder after saving.
            mCheckInfoModel.fileList.addAll(0, mAddedList);
        }
        // Clearing the staging lists keeps a later onResume or cancel from applying the same
        // changes again.
        mDeletedList.clear();
        mAddedList.clear();
        doResizeGirdview();
        showMessage(m_context, getString(R.string.global_save_succeed));
    }

    public void deleteBtnAction(View view) {
        //删除
        mDialog.showPrompt(m_context, this, LuDialogType_delete_custom, getString(R.string.check_detail_delete_confirm));
    }

    public void compareBtnAction(View view) {
        //对比
        if (!mCheckInfoModel.hasImage()) {
            mDialog.showPromptOk(m_context, this, 0, getString(R.string.main_customer_compare_noimage));
        } else {
            LuCompareActivity.mCustomModel = mCustomModel;
            LuCompareActivity.mDefaultCheckModel = mCheckInfoModel;
            LuUtils.gotoActivity(m_context, LuCompareActivity.class, null);
        }
    }

    public void uploadBtnAction(View view) {
        //上传
        if (mCheckInfoModel.fileList.size() == 0) {
            showMessage(m_context, getString(R.string.main_customer_noimage));
            return;
        }

        new AsyncTask<Void,Void,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Loading dialog is shown on the UI thread before the background work begins and
                // is closed in onPostExecute.
                mDialog.showLoad(m_context, null, 0, 3000000L, null);
            }

            @Override
            protected String doInBackground(Void... voids) {
                List<String> filepathlist = new ArrayList<String>();
                // Paths come from the stored fileList only, so staged, unsaved additions or
                // deletions are not part of the upload.
                for (int i = 0; i < mCheckInfoModel.fileList.size(); i ++) {
                    filepathlist.add(mCheckInfoModel.fileList.get(i).filePath);
                }
                JSONObject jobj = LuHttpUtil.uploadFile2Server(filepathlist);
                String fileServerPath = null;
                if (jobj != null) {
                    try {
                        // Only a response with code 0 yields a path; a null response, any other
                        // code, or a JSON error leaves the result null.
                        if (jobj.has("code") && jobj.getInt("code") == 0) {
                            fileServerPath = jobj.getString("filePath");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return fileServerPath;
            }

            @Override
            protected void onPostExecute(String fileServerPath) {
                super.onPostExecute(fileServerPath);
                mDialog.close();
                LuLog.d(TAG, "server info: " + fileServerPath);
                // Null or empty means failure; otherwise the server path becomes the QR screen's
                // content.
                if (fileServerPath == null || fileServerPath.length() == 0) {
                    showMessage(m_context, getString(R.string.create_file_2_qrcode_failed));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("content", fileServerPath);
                    LuUtils.gotoActivity(m_context, LuShareQRCodeActivity.class, bundle);
                }
            }
        }.execute();
    }

    @Override
    public void onLuDialogCommit(int type) {
        //默认是按确定按钮执行
        if (type == LuDialogType_delete_custom) {
            super.onLuDialogCommit(type);
            // Flags LuAddCustomtActivity to reload, because this check is about to disappear from
            // its data.
            LuAddCustomtActivity.isUpdatedData = true;
            //删除check
            LuLocalFileSQLiteOpenHelper.getInstance(m_context).deleteCheckInfo(String.valueOf(mCheckInfoModel.checkID), String.valueOf(mCheckInfoModel.customID));
            showMessage(m_context, getString(R.string.check_detail_deleted_tip));
            willReturnBack();
        } else {
            // Every other dialog type only gets the base class handling.
            super.onLuDialogCommit(type);
        }
    }

    @Override
    public void willEnterEditMode(boolean isToEdit) {
        // Entering edit mode starts with empty staging lists. Leaving with isToEdit false throws
        // the staging away and puts the stored file list back in the grid. isToEdit true while
        // already editing changes nothing but the grid size.
        if (bEnableEdit) {
            if (!isToEdit) {
                bEnableEdit = false;
                mDeletedList.clear();
                mAddedList.clear();
                mGridAdp.setList(mCheckInfoModel.fileList);
                this.updateEditState();
                ((LuActionBar)mActionBar).setEdit(false);
            }
        } else {
            bEnableEdit = true;
            mDeletedList.clear();
            mAddedList.clear();
            this.updateEditState();
            ((LuActionBar)mActionBar).setEdit(true);
            ((LuActionBar)mActionBar).setEditRightBtnText(getString(R.string.global_save));
        }
        this.doResizeGirdview();
    }

    @Override
    public void willSelectAll(boolean isSelectAll) {
        // The action bar's save path: persist the edits, then go back to read-only mode.
        saveBtnAction(null);
        willEnterEditMode(false);
    }
}
