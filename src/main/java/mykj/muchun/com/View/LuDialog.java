/*
 * Shows one modal dialog at a time from a single shared instance: a loading box, a HUD tip,
 * prompts with commit and cancel, an input form of up to three fields, and a bottom chooser list.
 * Each public show method inflates its layout, wires buttons to the shared click listeners and
 * hands the view to the private show, which closes any dialog already up, records the callback and
 * the caller's `what` code, and displays the window. Every callback receives that `what` code, so
 * one callback can tell several dialogs apart. The loading and HUD dialogs can post a delayed
 * message under the same code that reports a timeout unless close or cancelTimerMsg removes it
 * first.
 */
package mykj.muchun.com.View;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.noober.background.drawable.DrawableCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import mykj.muchun.com.R;

public class LuDialog implements DialogInterface.OnDismissListener , AdapterView.OnItemClickListener {

    private static final String TAG = "LuDialog";

    /**
     * Created eagerly, so every caller shares the fields below; showing any dialog replaces the
     * one currently on screen.
     */
    private static final LuDialog SingleClass = new LuDialog();

    public static LuDialog getInstance() {
        return SingleClass;
    }

    /**
     * Set by show and cleared by close or a reported manual cancel; while it is null, button
     * presses, item taps and timeouts notify no one.
     */
    private LuDialogCallback    mInterface = null;
    private MyDialog mDialog    = null;
    /**
     * Caller-chosen code of the current dialog, passed back in every callback and used as the
     * timeout message code; -1 once closed or after cancelTimerMsg.
     */
    public  int mWhat           = -1;
    /**
     * Tip view of the current loading or HUD dialog, kept so setLoadTipText can change its text
     * after the dialog is up.
     */
    private TextView mLoadTipTextView        = null;

    /**
     * Input views of the current input dialog in field order; every other show method empties it
     * so getIptStrs returns null for non-input dialogs.
     */
    private final List<LuInputView> IptViewList = new ArrayList<>();
    /**
     * Chooser entries sorted by value; getMapEntry maps a tapped label back to its entry.
     */
    private List<Map.Entry<String, Integer>> MapEntryList=null;

    public boolean isShowing(){
        return (mDialog!=null)&&(mDialog.isShowing());
    }
    /**
     * Centered dialog in the loading style. A delayTime of 0 or more schedules
     * onLuDialogTimeOut(what) after that many milliseconds. For example, what=5 and delayTime=3000
     * report onLuDialogTimeOut(5) after three seconds unless close runs first. A negative
     * delayTime sets no timer.
     */
    public void showLoad(@NonNull Context mContext,LuDialogCallback Interface,int what,long delayTime,@Nullable String tipStr){
        if (mContext==null) return;
        View view = LayoutInflater.from(mContext).inflate(R.layout.lx_dialog_load,null);
        View loadView = view.findViewById(R.id.lxDialogLoadView);
        TextView loadTipTextView = view.findViewById(R.id.lxDialogLoadTipText);
        // A null or empty tip hides the text view, so only the background box shows.
        loadTipTextView.setVisibility((tipStr!=null)&&(!tipStr.equals(""))?View.VISIBLE:View.GONE);
        loadTipTextView.setText(tipStr);

        loadView.setBackground(new DrawableCreator.Builder().setCornersRadius(mContext.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio)).setSolidColor(Color.parseColor("#8C000000")).build());

        IptViewList.clear();
        if(show(mContext,Interface,what,Gravity.CENTER,view,R.style.MyLoadingDialogStyle)==0)
        {
            // The timer starts only when show returned 0, that is, when the dialog was actually
            // displayed.
            if (delayTime>=0) mHandler.sendDelayMsg(what,delayTime);
        }
        // Assigned after show because show may call close, which clears this field.
        mLoadTipTextView = loadTipTextView;
    }

    /**
     * Same as showLoad, but uses the HUD layout and the default dialog style and gravity from the
     * four-argument show.
     */
    public void showHudTip(@NonNull Context mContext,LuDialogCallback Interface,int what,long delayTime,@Nullable String tipStr){
        if (mContext==null) return;
        View view = LayoutInflater.from(mContext).inflate(R.layout.lx_dialog_hud_tip,null);
        View loadView = view.findViewById(R.id.lxDialogLoadView);
        TextView loadTipTextView = view.findViewById(R.id.lxDialogLoadTipText);
        loadTipTextView.setVisibility((tipStr!=null)&&(!tipStr.equals(""))?View.VISIBLE:View.GONE);
        loadTipTextView.setText(tipStr);

        loadView.setBackground(new DrawableCreator.Builder().setCornersRadius(mContext.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio)).setSolidColor(Color.parseColor("#8C000000")).build());

        IptViewList.clear();
        if(show(mContext,Interface,what,view)==0)
        {
            if (delayTime>=0) mHandler.sendDelayMsg(what,delayTime);
        }
        mLoadTipTextView = loadTipTextView;
    }

    /**
     * Two-button prompt that sets the commit label; the cancel button keeps the text from the
     * layout.
     */
    public void showPrompt(@NonNull Context mContext, LuDialogCallback Interface, int what, String titleStr, String tipStr, String commit) {
    if (mContext==null) return;

    @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(mContext).inflate(R.layout.lx_dialog_prompt,null);
    LinearLayout linearLayout = dialogView.findViewById(R.id.lxDialogPromptView);
    TextView title = dialogView.findViewById(R.id.lxDialogPromptTitle);
    TextView tip    = dialogView.findViewById(R.id.lxDialogPromptTip);
    TextView cancelBtn = dialogView.findViewById(R.id.lxDialogPromptCancelBtn);
    TextView commitBtn = dialogView.findViewById(R.id.lxDialogPromptCommitBtn);

    cancelBtn.setOnClickListener(onCancelBtn);
    commitBtn.setOnClickListener(onCommitBtn);

    commitBtn.setText(commit);
    title.setText(titleStr);
    tip.setMovementMethod(ScrollingMovementMethod.getInstance());
    tip.setText(tipStr);

    linearLayout.setBackground(new DrawableCreator.Builder().setCornersRadius(mContext.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio)).setSolidColor(Color.parseColor("#FFFFFFFF")).build());

    IptViewList.clear();
    show(mContext,Interface,what,dialogView);
    }

    /**
     * Same prompt, with both button labels supplied by the caller.
     */
    public void showPrompt(@NonNull Context mContext,LuDialogCallback Interface,int what,String titleStr,String tipStr,String cancel,String commit){
        if (mContext==null) return;

        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(mContext).inflate(R.layout.lx_dialog_prompt,null);
        LinearLayout linearLayout = dialogView.findViewById(R.id.lxDialogPromptView);
        TextView title = dialogView.findViewById(R.id.lxDialogPromptTitle);
        TextView tip    = dialogView.findViewById(R.id.lxDialogPromptTip);
        TextView cancelBtn = dialogView.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = dialogView.findViewById(R.id.lxDialogPromptCommitBtn);

        cancelBtn.setOnClickListener(onCancelBtn);
        cancelBtn.setText(cancel);
        commitBtn.setOnClickListener(onCommitBtn);
        commitBtn.setText(commit);
        title.setText(titleStr);
        tip.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip.setText(tipStr);

        linearLayout.setBackground(new DrawableCreator.Builder().setCornersRadius(mContext.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio)).setSolidColor(Color.parseColor("#FFFFFFFF")).build());

        IptViewList.clear();
        show(mContext,Interface,what,dialogView);
    }

    /**
     * Prompt with only the tip set; the title and both button labels keep the layout's own text.
     */
    public void showPrompt(@NonNull Context mContext,LuDialogCallback Interface,int what,String tipStr){
        if (mContext==null) return;

        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(mContext).inflate(R.layout.lx_dialog_prompt,null);
        LinearLayout linearLayout = dialogView.findViewById(R.id.lxDialogPromptView);
        TextView title = dialogView.findViewById(R.id.lxDialogPromptTitle);
        TextView tip    = dialogView.findViewById(R.id.lxDialogPromptTip);
        TextView cancelBtn = dialogView.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = dialogView.findViewById(R.id.lxDialogPromptCommitBtn);

        cancelBtn.setOnClickListener(onCancelBtn);
        commitBtn.setOnClickListener(onCommitBtn);
        tip.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip.setText(tipStr);

        linearLayout.setBackground(new DrawableCreator.Builder().setCornersRadius(mContext.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio)).setSolidColor(Color.parseColor("#FFFFFFFF")).build());

        IptViewList.clear();
        show(mContext,Interface,what,dialogView);
    }

    /**
     * Has an effect only while a loading or HUD dialog is up. Visibility is not changed here, so a
     * tip that was hidden at show time because it was empty stays hidden.
     */
    public void setLoadTipText(String tips){
        if (mLoadTipTextView!=null) {
            Log.d(TAG,"mLoadTipTextView: "+tips);
            mLoadTipTextView.setText(tips);
        }
    }

    /**
     * Single-button prompt: the cancel button and its divider are removed, and the title view is
     * left as the layout defines it.
     */
    public void showPromptOk(@NonNull Context mContext,LuDialogCallback Interface,int what,String tip) {
        if (mContext == null) return;
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(mContext).inflate(R.layout.lx_dialog_prompt,null);
        LinearLayout linearLayout = dialogView.findViewById(R.id.lxDialogPromptView);
        TextView   okTextView = dialogView.findViewById(R.id.lxDialogPromptTitle);
        TextView   tipTextView = dialogView.findViewById(R.id.lxDialogPromptTip);
        TextView   cancelTextView = dialogView.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView   commitTextView = dialogView.findViewById(R.id.lxDialogPromptCommitBtn);
        View midLine = dialogView.findViewById(R.id.lxDialogPromptMidLine);
        cancelTextView.setVisibility(View.GONE);
        midLine.setVisibility(View.GONE);
        commitTextView.setOnClickListener(onCommitBtn);
        tipTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tipTextView.setText(tip);
        linearLayout.setBackground(new DrawableCreator.Builder().setCornersRadius(mContext.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio)).setSolidColor(Color.parseColor("#FFFFFFFF")).build());

        IptViewList.clear();
        show(mContext,Interface,what,dialogView);
    }


    /**
     * Shows the cancel button.
     */
    public void showIpt(@NonNull Context mContext,LuDialogCallback Interface,int what,String titleStr,List<IptInFo> infos) {
        showIpt(mContext, Interface, what, titleStr, false, infos);
    }

    // cancelBtnDisplay == true hides the cancel button
    public void showIpt(@NonNull Context mContext,LuDialogCallback Interface,int what,String titleStr,boolean cancelBtnDisplay,List<IptInFo> infos){
        // Nothing is shown for a null or empty list. Entries past the third are ignored because
        // the layout has three input slots.
        if ((mContext==null)||(infos==null)||(infos.size()<1)) return ;
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.lx_dialog_input,null);
        LinearLayout linearLayout = dialogView.findViewById(R.id.lxDialogInputView);
        TextView tip    = dialogView.findViewById(R.id.lxDialogPromptTitle);
        LuInputView iptView0 = dialogView.findViewById(R.id.lxDialogInputEdit0);
        LuInputView iptView1 = dialogView.findViewById(R.id.lxDialogInputEdit1);
        LuInputView iptView2 = dialogView.findViewById(R.id.lxDialogInputEdit2);
        TextView cancelBtn = dialogView.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView commitBtn = dialogView.findViewById(R.id.lxDialogPromptCommitBtn);

        // When the cancel button is hidden, only commit remains, and the dialog is not cancelable,
        // so it has to be ended by commit handling or close.
        if (cancelBtnDisplay){
            View midLine =  dialogView.findViewById(R.id.lxDialogPromptMidLine);
            cancelBtn.setVisibility(View.GONE);
            midLine.setVisibility(View.GONE);
        }else {
            cancelBtn.setOnClickListener(onCancelBtn);
        }
        commitBtn.setOnClickListener(onCommitBtn);
        tip.setText(titleStr);

        IptViewList.clear();
        // Slots fill in list order. For example, a two-entry list sets and records view 0 and view
        // 1, and view 2 is hidden below.
        if (infos.size()>0) {
            IptInFo info0 = infos.get(0);
            iptView0.setType(info0.type,info0.Text, info0.hid);
            IptViewList.add(iptView0);
        }

        if (infos.size()>1) {
            IptInFo info1 = infos.get(1);
            iptView1.setType(info1.type,info1.Text, info1.hid);
            IptViewList.add(iptView1);
        }

        if (infos.size()>2) {
            IptInFo info2 = infos.get(2);
            iptView2.setType(info2.type,info2.Text, info2.hid);
            IptViewList.add(iptView2);
        }
        // Slot 0 keeps its layout visibility because at least one entry is guaranteed.
        iptView1.setVisibility(infos.size()>1?View.VISIBLE:View.GONE);
        iptView2.setVisibility(infos.size()>2?View.VISIBLE:View.GONE);
        linearLayout.setBackground(new DrawableCreator.Builder().setCornersRadius(mContext.getResources().getDimension(R.dimen.fragment_lu_device_item_corners_radio)).setSolidColor(Color.parseColor("#FFFFFFFF")).build());

        show(mContext,Interface,what,dialogView);
    }

    /**
     * Returns one string per recorded field, in order, with "" for a null view. close does not
     * clear the list, so the texts can still be read in onLuDialogCommit or after dismissal, until
     * the next show.
     */
    public List<String> getIptStrs(){
        if (IptViewList.size()<1) return null;
        List<String> list = new ArrayList<>();
        for (LuInputView view:IptViewList){
            list.add(view==null?"":view.getText());
        }
        return list;
    }

    /**
     * Linear search by label. Returns null for an empty key or before any chooser has been shown.
     */
    private Map.Entry<String,Integer> getMapEntry(String key){
        if ((MapEntryList==null)||(TextUtils.isEmpty(key))) return null;
        for (Map.Entry<String,Integer> entry : MapEntryList){
            if (key.equals(entry.getKey())) return entry;
        }
        return null;
    }

    /**
     * Chooser without a title, so the title view is hidden.
     */
    public void showChose(@NonNull Context mContext,LuDialogCallback Interface,int what,Map<String,Integer> stringIntegerMap,String otherStr) {
        showChose(mContext,Interface,what,null,stringIntegerMap,otherStr);
    }
    public void showChose(@NonNull Context mContext,LuDialogCallback Interface,int what,String titleStr,Map<String,Integer> stringIntegerMap,String otherStr){
        if ((mContext==null)||(stringIntegerMap==null)||(stringIntegerMap.size()<1)) return ;
        // The map's entries are copied into a list so they can be sorted without touching the
        // caller's map.
        MapEntryList = new ArrayList<>(stringIntegerMap.entrySet());
        if (MapEntryList.size()<1) return;

        // Sorts ascending by the integer value, so the list order follows the values rather than
        // the map order. For example, {"B"=2, "A"=1} lists A then B. Collections.sort is stable,
        // so equal values keep the map's iteration order.
        Collections.sort(MapEntryList, new Comparator<Map.Entry<String,Integer>>() {
            @Override
            public int compare(Map.Entry<String,Integer> o1, Map.Entry<String,Integer> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });


        List<String> strList = new ArrayList<>();
        for (Map.Entry<String, Integer> e : MapEntryList) strList.add(e.getKey());

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.lx_dialog_chose,null);
        TextView titleTextView = dialogView.findViewById(R.id.lxDialogChoseTitle);
        ListView listView = dialogView.findViewById(R.id.lxDialogChoseListView);
        TextView cancelBtn = dialogView.findViewById(R.id.lxDialogChoseCancelBtn);
        cancelBtn.setOnClickListener(onCancelBtn);
        listView.setOnItemClickListener(this);
        titleTextView.setText(titleStr);
        titleTextView.setVisibility(TextUtils.isEmpty(titleStr)? View.GONE:View.VISIBLE);
        // Rows show the keys in sorted order; onItemClick reads a row's string back from this
        // adapter.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.lx_dialog_chose_item,strList);
        listView.setAdapter(arrayAdapter);

        IptViewList.clear();
        // Anchored to the bottom of the screen with the standard dialog style.
        show(mContext,Interface,what,Gravity.BOTTOM,dialogView,R.style.MyDialogStyle);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if ((adapterView==null)||(view==null)) return;
        Adapter adapter = adapterView.getAdapter();
        if ((adapter instanceof ArrayAdapter)&&(adapter.getItem(position) instanceof String))
        {
            String choice = (String)adapter.getItem(position);
            if (mInterface != null) mInterface.onlxDialotChose(mWhat,getMapEntry(choice));
        }
    }

    /**
     * Cancel reports onLuDialogCancel first, then close reports onLuDialogDismiss and clears the
     * callback.
     */
    private final View.OnClickListener onCancelBtn = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mInterface!=null)            mInterface.onLuDialogCancel(mWhat);
            close();
        }
    };

    /**
     * With a callback, commit only notifies and leaves the dialog open, so the callback can read
     * inputs and close it. Without a callback, commit closes the dialog directly.
     */
    private final View.OnClickListener onCommitBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInterface!=null) mInterface.onLuDialogCommit(mWhat);
            else close();
        }
    };

    // returns 0 when shown, -1 on missing context or view, -2 when the dialog has no window
    private int show(@NonNull Context mContext, LuDialogCallback Interface, int what, @NonNull View views) {
        // Centered, in the standard dialog style.
        return show(mContext, Interface, what, Gravity.CENTER,views,R.style.MyDialogStyle);
    }

    private int show(@NonNull Context mContext,LuDialogCallback Interface,int what,int gravity,@NonNull View views,int StyleRsid){
        if ((mContext==null)||views==null) return -1;
        // Closing the previous dialog fires its dismiss callback with its own what code and
        // removes its timer before the new callback and code are stored.
        if (mDialog!=null) close();
        // Manual-cancel reporting is off for each new dialog; callers must call
        // setCancelable(true) after showing to turn it on.
        bReportOnDismiss = false;
        mDialog = new MyDialog(mContext,StyleRsid);
        // The back key and outside touches cannot dismiss it unless setCancelable(true) is called
        // later.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(views,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        // Dismissal is routed to onDismiss, which compares the dismissed dialog with mDialog.
        mDialog.setOnDismissListener(this);
        mInterface = Interface;
        mWhat      = what;
        Window window = mDialog.getWindow();

        // At this point the callback and what are already stored but nothing is shown; showLoad
        // and showHudTip then skip their timer.
        if (window==null) return  -2;

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full screen width, with the height following the content.
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height= LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setGravity(gravity);
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        mDialog.show();
        return 0;
    }

    /**
     * Clears the callback before dismissing, so the onDismiss triggered below finds no callback
     * and reports no manual cancel. A second call notifies no one.
     */
    public void close(){
        Log.d(TAG,"==========closed");
        if (mInterface!=null){
            mInterface.onLuDialogDismiss(mWhat);
            mInterface = null;
        }
        // Must run before mWhat is reset, because the pending timeout is keyed by the current
        // code.
        mHandler.delMsg(mWhat);
        mWhat = -1;
        mLoadTipTextView = null;
        if ((mDialog!=null)&&mDialog.isShowing()) mDialog.dismiss();
    }

    /**
     * Same teardown as close(), but onLuDialogDismiss is sent only when needNotice is true.
     */
    public void close(boolean needNotice){
        Log.d(TAG,"==========closed222");
        if (mInterface!=null){
            if (needNotice) mInterface.onLuDialogDismiss(mWhat);
            mInterface = null;
        }
        mHandler.delMsg(mWhat);
        mWhat = -1;
        mLoadTipTextView = null;
        if ((mDialog!=null)&&mDialog.isShowing()) mDialog.dismiss();
    }
    /**
     * Stops a pending timeout but leaves the dialog up. Because mWhat becomes -1, later commit,
     * cancel or chooser callbacks for this dialog report -1.
     */
    public void cancelTimerMsg(){
        mHandler.delMsg(mWhat);
        mWhat = -1;
    }

    /**
     * Callback hooks: onlxDialotChose on a chooser tap, onLuDialogCommit and onLuDialogCancel on
     * the buttons, onLuDialogManuleCancel on a user dismissal after setCancelable(true),
     * onLuDialogTimeOut from the timer, and onLuDialogDismiss from close.
     */
    public interface LuDialogCallback{
        void    onlxDialotChose(int what,Map.Entry<String,Integer> choeData);
        void    onLuDialogCommit(int what);
        void    onLuDialogCancel(int what);
        void    onLuDialogManuleCancel(int what);
        void    onLuDialogTimeOut(int what);
        void    onLuDialogDismiss(int what);
    }

    /**
     * Set true only through setCancelable(true); show resets it to false for every new dialog.
     */
    private boolean bReportOnDismiss = false;
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Log.d(TAG,"..............onDismiss.............");
        // Only the dialog on screen reports: a replaced one's late dismiss belongs to no callback.
        if (bReportOnDismiss&&(mInterface!=null)&&(dialogInterface==mDialog)) {
            mInterface.onLuDialogManuleCancel(mWhat);
            // After a manual cancel the callback is dropped, so a later close sends no dismiss
            // notice.
            mInterface = null;
        }
    }

    /**
     * Call this after show, because show creates a new dialog and resets the reporting flag. With
     * no dialog up, only the flag changes, and the next show resets it again.
     */
    public void setCancelable(boolean flag) {
        bReportOnDismiss = flag;
        if(mDialog!=null)
        mDialog.setCancelable(flag);
    }
    /**
     * Uses the Looper of the thread that first loads LuDialog, because the singleton and this
     * handler are created during class initialization.
     */
    private  final TimeoutHandler mHandler = new TimeoutHandler(this);
    private static class TimeoutHandler extends Handler {
        /**
         * Holds LuDialog weakly so that queued messages do not keep it strongly reachable.
         */
        private WeakReference<LuDialog> mWeakDialog;
        private TimeoutHandler(LuDialog dialog){
            mWeakDialog = new WeakReference<>(dialog);
        }
        public void        handleMessage(Message msg){
            super.handleMessage(msg);
            LuDialog dialog = mWeakDialog.get();
            if (dialog==null) return;
            // Reports the code the message was scheduled under. The dialog itself is not closed,
            // so closing after a timeout is up to the callback.
            if (dialog.mInterface!=null) dialog.mInterface.onLuDialogTimeOut(msg.what);
        }
        public void delMsg(int what){
            removeMessages(what);
        }
        public void sendDelayMsg(int what,long delayTime){
            sendEmptyMessageDelayed(what,delayTime);
        }
        public void sendMsg(int what){
            Message msg = new Message();
            msg.what = what;
            sendMessage(msg);
        }
    }

    /**
     * Describes one input field. The constructors take (type, hid, text), while showIpt passes
     * them to LuInputView.setType as (type, Text, hid); Text stays null with the two-argument
     * constructor.
     */
    public static class IptInFo{
        public LuInputView.Type       type    = LuInputView.Type.LuInputViewType_text;
        public String   Text    = null;
        public String   hid     = null;

        public IptInFo(LuInputView.Type type,String hid,String text){
            this.type   = type;
            this.hid    = hid;
            Text = text;
        }

        public IptInFo(LuInputView.Type type,String hid){
            this.type   = type;
            this.hid    = hid;
        }
    }

    /**
     * A plain Dialog subclass; onDismiss checks a dismissed dialog against mDialog by identity.
     */
    private class MyDialog extends Dialog {

        public MyDialog(@NonNull Context context) {
            super(context);
        }

        public MyDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        protected MyDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }
    }
}
