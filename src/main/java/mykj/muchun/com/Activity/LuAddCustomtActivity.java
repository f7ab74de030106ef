/*
 * Shows one customer as a list of rows, in one of three modes set by the "detailMode" intent
 * extra: adding a customer, viewing or editing a stored one, or picking one of its check records.
 * onCreate loads the customer from the local SQLite helper in edit and select modes, and onResume
 * rereads its check list. reloadData then rebuilds mDataList as LuSettingItem rows keyed by
 * cell-id strings. The adapter calls createHolder and updateHolder for each row, and updateHolder
 * binds the five input rows to the EditText fields that saveBtnAction later reads to insert or
 * update. Button rows act by their tag (save, delete through a confirm dialog, compare), and
 * record rows either open a detail screen or, in select mode, go back to the static mInterface.
 */
package mykj.muchun.com.Activity;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mykj.muchun.com.Adapter.ListViewItems.LuCheckInfoItemViewHolde;
import mykj.muchun.com.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import mykj.muchun.com.Adapter.ListViewItems.LuGeneralItemViewHolde;
import mykj.muchun.com.Adapter.ListViewItems.LuTextEditItemViewHolde;
import mykj.muchun.com.Adapter.LuSettingAdapter;
import mykj.muchun.com.Adapter.LuSettingItem;
import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.DataCenter.LuCustomInfoModel;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuUtils;
import mykj.muchun.com.Tools.RotateTransformation;
import mykj.muchun.com.View.LuActionBar;

/**
 * As the adapter's callback, this activity builds and fills each row's holder. createHolder and
 * updateHolder both look up mDataList by position, so they depend on reloadData handing the
 * adapter the list it has just rebuilt.
 */
public class LuAddCustomtActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {
    /**
     * Callback for select mode, set by whoever opens this screen. Because it is static it is not
     * tied to one activity instance, and it is read on every reloadData and row click. While it is
     * null, select mode lists no record rows and no free-pictures row.
     */
    public static LuAddCustomtActivityInterface mInterface;
    /**
     * Values of the "detailMode" extra. If the extra is absent, onCreate uses add mode.
     */
    public static final int g_custom_edit_mode_add    = 0;
    public static final int g_custom_edit_mode_edit   = 1;
    public static final int g_custom_edit_mode_select = 2;

    /**
     * Passed to showPrompt as the dialog type and checked again in onLuDialogCommit, which tells
     * the delete confirmation apart from any other dialog.
     */
    private static final int LuDialogType_delete_custom = 1;
    /**
     * Every row's cellid is one of these strings. They key mTitleMap and mImageResMap, and for
     * buttons they become the view tag the click listener compares. All split rows share one id,
     * so an id need not be unique per row.
     */
    private final String g_name_cell = "g_name_cell";
    private final String g_age_cell = "g_age_cell";
    private final String g_mobile_cell = "g_mobile_cell";
    private final String g_address_cell = "g_address_cell";
    private final String g_address_detail_cell = "g_address_detail_cell";
    private final String g_save_cell = "g_save_cell";
    private final String g_delete_cell = "g_delete_cell";
    private final String g_compare_cell = "g_compare_cell";
    private final String g_check_history_cell = "g_check_history_cell";
    private final String g_general_split_cell = "g_general_split_cell";
    private final String g_free_image_cell = "g_free_image_cell";

    /**
     * Each points to the EditText now bound to its input row and is rebound by updateHolder when
     * the row gets another view. saveBtnAction reads all five, so every input row must have been
     * bound at least once before save is pressed.
     */
    private EditText mNameEdittext = null;
    private EditText mAgeEdittext = null;
    private EditText mMobileEdittext = null;
    private EditText mAddressEdittext = null;
    private EditText mDetailAddressEdittext = null;
    private LuSettingAdapter mListAdapter = null;
    private ListView mListView = null;
    /**
     * Rows in display order, rebuilt from scratch by reloadData. An index here is the list
     * position the adapter and the click listener use.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Row title and icon by cell id, filled once by initTitleMap. Only input and button rows read
     * them.
     */
    private Map<String,String> mTitleMap = new HashMap<>();
    private Map<String,Integer> mImageResMap = new HashMap<>();
    /**
     * Whether the customer fields accept input in edit mode. It starts false, so an existing
     * customer first opens read-only.
     */
    private boolean bEnableEdit = false;
    private int mDetailMode = g_custom_edit_mode_add;
    /**
     * The customer shown in edit and select modes. In add mode it stays null, and no add-mode path
     * through rows, buttons or save reads it.
     */
    private LuCustomInfoModel mCustomModel = null;
    public static boolean isUpdatedData;

    /**
     * didSelectCheckInfo gets the record the user picked. If didLoadFreePictures returns true, the
     * free-pictures row is hidden. isValidCheckInfo decides which records that have images are
     * listed.
     */
    public interface LuAddCustomtActivityInterface {
        public void didSelectCheckInfo(LuCheckInfoModel checkInfoModel);
        public boolean didLoadFreePictures();
        public boolean isValidCheckInfo(LuCheckInfoModel checkInfoModel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom);

        // A value other than the three constants sets no title here, and reloadData lays it out
        // like add mode.
        mDetailMode = getIntent().getIntExtra("detailMode", g_custom_edit_mode_add);
        if (mDetailMode == g_custom_edit_mode_add) {
            applayCustomActionBar(getString(R.string.main_customer_add));

        } else if (mDetailMode == g_custom_edit_mode_edit) {
            applayCustomActionBar(getString(R.string.main_customer_detail));
            ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.nav_bian);
            // The id arrives as an int extra and is turned into a string for the helper's lookup.
            // If the extra is missing, the string is "-1".
            String customID = String.valueOf(getIntent().getIntExtra("customID",-1));
            mCustomModel =  LuLocalFileSQLiteOpenHelper.getInstance(m_context).getCustomByCustomID(customID);

        } else if (mDetailMode == g_custom_edit_mode_select) {
            applayCustomActionBar(getString(R.string.main_customer_select));
            String customID = String.valueOf(getIntent().getIntExtra("customID",-1));
            mCustomModel =  LuLocalFileSQLiteOpenHelper.getInstance(m_context).getCustomByCustomID(customID);
        }

        // The layout is already set, so setupSubviews can find the list view. It also registers
        // the title maps before onResume builds the first rows.
        translucentStatusBar();
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The records are reread on every resume, not only at creation, so changes made while
        // another screen was in front show on return. reloadData below builds rows from this fresh
        // list.
        if (mDetailMode == g_custom_edit_mode_edit || mDetailMode == g_custom_edit_mode_select ) {
            mCustomModel.checkList = LuLocalFileSQLiteOpenHelper.getInstance(m_context).
                            queryCheckListForCustom(String.valueOf(mCustomModel.customID));
        }

        // onResume always follows onCreate, so this call also builds the first layout.
        reloadData();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        bindContentWindowInsets(1);

        mListView = (ListView) findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(m_context);
        // The adapter calls createHolder and updateHolder on this activity.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Split rows are in mDataList too, so any position can be clicked. Only
                // a record row or the free-pictures row leads anywhere.
                LuSettingItem item = mDataList.get(position);
                if (item.celltype != LuSettingItem.LuSettingItemType_check_info && !item.cellid.equals(g_free_image_cell)) {
                    return;
                }

                // Select mode hands a record back and closes. Add and edit modes open the record's
                // detail screen instead.
                if (mDetailMode == LuAddCustomtActivity.g_custom_edit_mode_select) {
                    LuCheckInfoModel checkInfoModel = (LuCheckInfoModel) item.userdata;

                    // The free-pictures row carries no userdata, so a new record is built to send
                    // back. It is flagged isFreePictures and holds the photo files returned by
                    // queryAll.
                    if (item.cellid.equals(g_free_image_cell)) {
                        checkInfoModel = new LuCheckInfoModel();
                        checkInfoModel.isFreePictures = true;
                        checkInfoModel.fileList = LuLocalFileSQLiteOpenHelper.getInstance(m_context).
                                queryAll("-1", LuLocalFileModel.LuLocalFileType_photo, 1, 300);
                    }

                    if (mInterface != null) {
                        mInterface.didSelectCheckInfo(checkInfoModel);
                    }
                   // The screen closes whether or not a callback received the choice.
                   finish();

                } else {
                    // The detail screen gets its customer and record through static fields, not
                    // intent extras (none are passed), so both must be set before gotoActivity
                    // starts it.
                    LuCheckInfoDetailActivity.mCustomModel = mCustomModel;
                    LuCheckInfoDetailActivity.mCheckInfoModel = (LuCheckInfoModel)item.userdata;
                    LuUtils.gotoActivity(m_context, LuCheckInfoDetailActivity.class, null);
                }
            }
        });

        // Runs once per creation and fills the maps that updateHolder needs before any row is
        // bound.
        initTitleMap();
    }

    /**
     * Every row is rebuilt from the mode, bEnableEdit and the customer's check list. Select mode
     * lists only records and the optional free-pictures row. Other modes list the five inputs and
     * then buttons, plus the record rows in edit mode.
     */
    public void reloadData() {
        synchronized (mDataList) {
            mDataList.clear();
            if (mDetailMode == LuAddCustomtActivity.g_custom_edit_mode_select) {
                // The free-pictures row needs a callback, one that has not already loaded them,
                // and a positive unbindCustomPicCount. It is placed first, ahead of all record
                // rows.
                if (mInterface != null && !mInterface.didLoadFreePictures() &&
                        LuLocalFileSQLiteOpenHelper.getInstance(m_context).unbindCustomPicCount() > 0) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, false));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_free_image_cell, false));
                }
                if (mCustomModel.checkList.size() > 0) {
                    for (LuCheckInfoModel model: mCustomModel.checkList) {

                        // Records with no image are dropped before the callback is asked, so
                        // isValidCheckInfo only ever sees records that have images.
                        if (!model.hasImage()) {
                            continue;
                        }
                        if (mInterface == null || !mInterface.isValidCheckInfo(model)) {
                            continue;
                        }

                        // Each listed record is preceded by its own split row.
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, false));
                        LuSettingItem itemData = new LuSettingItem(LuSettingItem.LuSettingItemType_check_info, g_check_history_cell, false);
                        itemData.userdata = model;
                        mDataList.add(itemData);
                    }
                }
            } else {
                // The third argument is true for the first four input rows and false for the
                // detail-address row, which updateHolder draws as the bottom of the rounded input
                // block.
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_name_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_age_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_mobile_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_address_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_address_detail_cell, false));

                // Example: read-only with two records gives 5 inputs, split and record twice, two
                // splits, delete and compare, so 13 rows. Editing with no records gives 5 inputs,
                // two splits, save and delete, so 9 rows.
                if (mDetailMode == LuAddCustomtActivity.g_custom_edit_mode_edit) {
                    if (bEnableEdit) {
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, false));
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, false));
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_save_cell, false));
                    }
                    // In edit mode records are listed whether or not they have images. Only select
                    // mode filters them.
                    if (mCustomModel.checkList.size() > 0) {
                        for (LuCheckInfoModel model: mCustomModel.checkList) {
                            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, false));
                            LuSettingItem itemData = new LuSettingItem(LuSettingItem.LuSettingItemType_check_info, g_check_history_cell, false);
                            itemData.userdata = model;
                            mDataList.add(itemData);
                        }
                    }
                    // Two splits come before delete unless the user is editing with no records. In
                    // that case delete follows save directly, since save already has its own
                    // splits above it.
                    if (!bEnableEdit || mCustomModel.checkList.size() > 0) {
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, false));
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, false));
                    }
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_delete_cell, false));
                    // Compare is offered only while the fields are read-only.
                    if (!bEnableEdit) {
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_compare_cell, false));
                    }

                } else {
                    // Add mode, and any unknown mode, ends with a single save button after two
                    // splits.
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, false));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, false));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_save_cell, false));
                }
            }
            // The adapter gets the list again after every rebuild, so the rows it shows match
            // mDataList's new positions.
            mListAdapter.setDataList(mDataList);
        }
    }

    /**
     * Button ids get only a title here. The split, history and free-image ids get neither a title
     * nor an icon, and the free-pictures title is set directly in updateHolder.
     */
    public void initTitleMap() {
        mTitleMap.put(g_name_cell,  getString(R.string.main_customer_name_enouth));
        mTitleMap.put(g_age_cell, getString(R.string.main_customer_age));
        mTitleMap.put(g_mobile_cell, getString(R.string.main_customer_mobile));
        mTitleMap.put(g_address_cell, getString(R.string.main_customer_address));
        mTitleMap.put(g_address_detail_cell, getString(R.string.main_customer_address_detail));
        mTitleMap.put(g_save_cell, getString(R.string.global_save));
        mTitleMap.put(g_delete_cell, getString(R.string.main_customer_delete));
        mTitleMap.put(g_compare_cell, getString(R.string.main_customer_compare));

        mImageResMap.put(g_name_cell, R.mipmap.icon_name);
        mImageResMap.put(g_age_cell, R.mipmap.icon_age);
        mImageResMap.put(g_mobile_cell,  R.mipmap.icon_mobile);
        mImageResMap.put(g_address_cell, R.mipmap.icon_area);
        mImageResMap.put(g_address_detail_cell, R.mipmap.icon_address);
    }

    @Override
    public Object createHolder(int postion, View view) {
        LuSettingItem settingItem = mDataList.get(postion);

        if (settingItem.celltype == LuSettingItem.LuSettingItemType_righttext) {
            LuTextEditItemViewHolde holder = new LuTextEditItemViewHolde(view);
            holder.editTextView.setHint(R.string.main_add_customer_placehold);
            // An input row keeps its own view: the list recycles no view that has transient
            // state, so no other row's text shows in it.
            view.setHasTransientState(true);

            return holder;

        } else if (settingItem.celltype == LuSettingItem.LuSettingItemType_button){
            LuCornerButtonItemViewHolde holder = new LuCornerButtonItemViewHolde(view);
            // There is one listener per button holder, and it reads the cell id from the button's
            // tag, which updateHolder sets. So the same holder acts as save, delete or compare
            // depending on the row it shows at the moment.
            holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String tagString = (String) v.getTag();
                    if (tagString.equals(g_save_cell)) {
                        saveBtnAction(v);
                    } else if (tagString.equals(g_delete_cell)) {
                        deleteBtnAction(v);
                    } else if (tagString.equals(g_compare_cell)) {
                        // The compare screen also gets its data through static fields: the
                        // customer, and no default record.
                        LuCompareActivity.mCustomModel = mCustomModel;
                        LuCompareActivity.mDefaultCheckModel = null;
                        LuUtils.gotoActivity(m_context, LuCompareActivity.class, null);
                    }
                }
            });

            return holder;
        } else if (settingItem.celltype == LuSettingItem.LuSettingItemType_check_info) {
            return new LuCheckInfoItemViewHolde(m_context, view);

        } else if (settingItem.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(view);
        }
        return null;
    }

    @Override
    public void updateHolder(int postion, Object holde) {

        if (holde == null) {
            return;
        }

        LuSettingItem settingItem = mDataList.get(postion);
        if (settingItem == null) {
            return;
        }

        if (settingItem.celltype == LuSettingItem.LuSettingItemType_righttext) {
            LuTextEditItemViewHolde holder = (LuTextEditItemViewHolde)holde;
            // The map value is unboxed to an int, so every input cell id must have an entry in
            // mImageResMap.
            holder.iconImageView.setImageResource(mImageResMap.get(settingItem.cellid));
            holder.titleTextView.setText(mTitleMap.get(settingItem.cellid));
            // Age and mobile get the phone input type. The other three inputs take plain text.
            if (settingItem.cellid.equals(g_mobile_cell) || settingItem.cellid.equals(g_age_cell)) {
                holder.editTextView.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                holder.editTextView.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            if (mDetailMode == LuAddCustomtActivity.g_custom_edit_mode_edit) {
                // In edit mode the inputs follow bEnableEdit: while read-only they are disabled
                // and drawn in the detail text color, and while editing they are enabled in the
                // general text color.
                holder.editTextView.setEnabled(bEnableEdit);
                holder.editTextView.setTextColor(ContextCompat.getColor(m_context,bEnableEdit ? R.color.generalTextColor:R.color.generalDetailTextColor));
                switch (settingItem.cellid) {
                    case g_name_cell:
                        // Each field reference follows the input bound to its row. Text is filled
                        // from the model only for the row's first input; a later one takes the
                        // text of the one before, so reloads, such as toggling edit mode, keep
                        // what the user typed.
                        if (mNameEdittext != holder.editTextView) {
                            holder.editTextView.setText(mNameEdittext == null ? mCustomModel.name : mNameEdittext.getText());
                            mNameEdittext = holder.editTextView;
                        }
                        break;
                    case g_age_cell:
                        // Example: in edit mode mAgeEdittext starts null, so the first bind shows
                        // the model's age, 42, as "42". If a reload binds the row to another view,
                        // that view takes "42" or whatever was typed, and the reference moves to
                        // it.
                        if (mAgeEdittext != holder.editTextView) {
                            holder.editTextView.setText(mAgeEdittext == null ? "" + mCustomModel.age : mAgeEdittext.getText());
                            mAgeEdittext = holder.editTextView;
                        }
                        break;
                    case g_mobile_cell:
                        if (mMobileEdittext != holder.editTextView) {
                            holder.editTextView.setText(mMobileEdittext == null ? "" + mCustomModel.mobile : mMobileEdittext.getText());
                            mMobileEdittext = holder.editTextView;
                        }
                        break;
                    case g_address_cell:
                        if (mAddressEdittext != holder.editTextView) {
                            holder.editTextView.setText(mAddressEdittext == null ? "" + mCustomModel.address : mAddressEdittext.getText());
                            mAddressEdittext = holder.editTextView;
                        }
                        break;
                    case g_address_detail_cell:
                        if (mDetailAddressEdittext != holder.editTextView) {
                            holder.editTextView.setText(mDetailAddressEdittext == null ? "" + mCustomModel.addressDetail : mDetailAddressEdittext.getText());
                            mDetailAddressEdittext = holder.editTextView;
                        }
                        break;
                }

            } else {
                // In add mode the fields start empty. Only the references follow the rows, with
                // their text, for saveBtnAction to read.
                switch (settingItem.cellid) {
                    case g_name_cell:
                        if (mNameEdittext != holder.editTextView) {
                            holder.editTextView.setText(mNameEdittext == null ? "" : mNameEdittext.getText());
                            mNameEdittext = holder.editTextView;
                        }
                        break;
                    case g_age_cell:
                        if (mAgeEdittext != holder.editTextView) {
                            holder.editTextView.setText(mAgeEdittext == null ? "" : mAgeEdittext.getText());
                            mAgeEdittext = holder.editTextView;
                        }
                        break;
                    case g_mobile_cell:
                        if (mMobileEdittext != holder.editTextView) {
                            holder.editTextView.setText(mMobileEdittext == null ? "" : mMobileEdittext.getText());
                            mMobileEdittext = holder.editTextView;
                        }
                        break;
                    case g_address_cell:
                        if (mAddressEdittext != holder.editTextView) {
                            holder.editTextView.setText(mAddressEdittext == null ? "" : mAddressEdittext.getText());
                            mAddressEdittext = holder.editTextView;
                        }
                        break;
                    case g_address_detail_cell:
                        if (mDetailAddressEdittext != holder.editTextView) {
                            holder.editTextView.setText(mDetailAddressEdittext == null ? "" : mDetailAddressEdittext.getText());
                            mDetailAddressEdittext = holder.editTextView;
                        }
                        break;
                }
            }

            Log.e(TAG, "item.bHasBottomLine = "+settingItem.bHasBottomLine);
            holder.showBottomLint(settingItem.bHasBottomLine);

            // The name row gets the top-rounded border and the detail-address row the
            // bottom-rounded one, so the five inputs look like one card. The rows between them are
            // plain white.
            if (settingItem.cellid.equals(g_name_cell)) {
                holder.convertView.setBackground(getDrawable(R.drawable.top_corner_textfield_border));

            } else if (settingItem.cellid.equals(g_address_detail_cell)) {
                holder.convertView.setBackground(getDrawable(R.drawable.bottom_corner_textfield_border));

            } else {
                holder.convertView.setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorWhite));
            }

        } else if (settingItem.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde holder = (LuCornerButtonItemViewHolde)holde;
            // The tag is the cell id that the click listener attached in createHolder compares.
            holder.confirmButton.setText(mTitleMap.get(settingItem.cellid));
            holder.confirmButton.setTag(settingItem.cellid);

        } else if (settingItem.celltype == LuSettingItem.LuSettingItemType_check_info) {
            LuCheckInfoItemViewHolde holder = (LuCheckInfoItemViewHolde)holde;
            LuCheckInfoModel model = (LuCheckInfoModel) settingItem.userdata;

            holder.medicineDetailTextView.setText(model.medicine);
            holder.resultDetailTextView.setText(model.result);
            holder.doctorDetailTextView.setText(model.doctor);
            holder.suggestDetailTextView.setText(model.suggest);
            holder.datetimeTextView.setText(model.updatedTime);

            // Record rows are drawn differently in select mode, through the holder's
            // setSelectMode.
            holder.setSelectMode(mDetailMode == LuAddCustomtActivity.g_custom_edit_mode_select);

            // A record's first file is its preview. Glide loads it with CenterInside followed by
            // RotateTransformation and shows the album placeholder while loading. A record with no
            // files shows the vertical default image.
            if (model.fileList.size() > 0) {
                RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterInside(), new RotateTransformation()));
                Glide.with(m_context).load(model.fileList.get(0).filePath)
                        .placeholder(R.mipmap.album_default_img)
                        .apply(RequestOptions.centerInsideTransform())
                        .apply(options)
                        .into(holder.previewImageView);
            } else {
                holder.previewImageView.setImageResource(R.mipmap.vertical_default);
            }
        }  else if (settingItem.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = (LuGeneralItemViewHolde)holde;
            // The detail text is cleared each time. Only the free-pictures row gets a title here.
            holder.detailTextView.setText("");

            if (settingItem.cellid.equals(g_free_image_cell)) {
                holder.titleTextView.setText(R.string.main_customer_compare_free_picture);
            }
        }
    }

    /**
     * The five inputs are checked in screen order, and the method stops at the first one that is
     * empty after trimming, with a message made of the placeholder text plus that field's title.
     * For example, a name of "  " trims to "" and shows the name prompt without looking at the
     * other fields.
     */
    public void saveBtnAction(View buttonView) {
        String name = mNameEdittext.getText().toString().trim();
        if (name.isEmpty()) {
            showMessage(m_context, getString(R.string.main_add_customer_placehold) + getString(R.string.main_customer_name_enouth));
            return ;
        }
        String age = mAgeEdittext.getText().toString().trim();
        if (age.isEmpty()) {
            showMessage(m_context, getString(R.string.main_add_customer_placehold) + getString(R.string.main_customer_age));
            return ;
        }
        String mobile = mMobileEdittext.getText().toString().trim();
        if (mobile.isEmpty()) {
            showMessage(m_context, getString(R.string.main_add_customer_placehold) + getString(R.string.main_customer_mobile));
            return ;
        }
        String address = mAddressEdittext.getText().toString().trim();
        if (address.isEmpty()) {
            showMessage(m_context, getString(R.string.main_add_customer_placehold) + getString(R.string.main_customer_address));
            return ;
        }
        String addressDetail = mDetailAddressEdittext.getText().toString().trim();
        if (addressDetail.isEmpty()) {
            showMessage(m_context, getString(R.string.main_add_customer_placehold) + getString(R.string.main_customer_address_detail));
            return ;
        }

        // Edit mode writes into mCustomModel and updates the stored customer, staying on this
        // screen. Add mode inserts a new customer and leaves.
        if (mDetailMode == LuAddCustomtActivity.g_custom_edit_mode_edit) {
            mCustomModel.name = name;
            // Only edit mode parses the age. Add mode hands the trimmed text to insertCustomInfo
            // unchanged. An age that is no number is asked for again.
            try {
                // Example: " 42 " trims to "42" and parses to 42. "4a" throws, the age prompt is
                // shown, and updateCustomInfo is not called.
                mCustomModel.age = Integer.valueOf(age);
            } catch (NumberFormatException e) {
                showMessage(m_context, getString(R.string.main_add_customer_placehold) + getString(R.string.main_customer_age));
                return;
            }
            mCustomModel.mobile = mobile;
            mCustomModel.address = address;
            mCustomModel.addressDetail = addressDetail;
            LuLocalFileSQLiteOpenHelper.getInstance(m_context).updateCustomInfo(mCustomModel);

            showMessage(m_context, getString(R.string.global_save_succeed));

        } else {
            // Age goes in as the trimmed text, and the third argument is the same fixed literal
            // for every customer added here.
            LuLocalFileSQLiteOpenHelper.getInstance(m_context).
                    insertCustomInfo(name,age,"男", mobile, address,addressDetail);

            showMessage(m_context, getString(R.string.global_save_succeed));
            // Only the add path closes the screen after saving.
            willReturnBack();
        }
    }

    /**
     * This only asks for confirmation. The prompt names the customer through the format string,
     * and the deletion itself runs in onLuDialogCommit.
     */
    public void deleteBtnAction(View buttonView) {
        mDialog.showPrompt(m_context, this, LuDialogType_delete_custom,
                String.format(getString(R.string.main_customer_delete_confirm), mCustomModel.name));
    }

    @Override
    public void onLuDialogCommit(int type) {
        if (type == LuDialogType_delete_custom) {
            super.onLuDialogCommit(type);
            LuLocalFileSQLiteOpenHelper.getInstance(m_context).deleteCustom(String.valueOf(mCustomModel.customID));
            showMessage(m_context, getString(R.string.main_customer_deleted_tip));
            willReturnBack();
            return;
        }

        super.onLuDialogCommit(type);
    }

    @Override
    public void willEnterEditMode(boolean editMode) {
        bEnableEdit = !bEnableEdit;
        reloadData();

        if (bEnableEdit) {
            ((LuActionBar)mActionBar).setNormalRightBtnText(getString(R.string.global_done));
        } else {
            ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.nav_bian);
        }
    }
}
