/*
 * A bottom toolbar with delete, save and share buttons, each forwarding its tap to a
 * LuAlbumToolViewCallback if one is set. setToolViewType picks which buttons are visible for a
 * screen type, and setEnabled enables or disables all three buttons together. Construction sets
 * each button's title and image pair, then applies the local album type.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import mykj.muchun.com.R;

public class LuAlbumToolView extends LuBasicView {

    private Context m_context = null;

    private LuLinearLayoutButton mDeleteBtn = null;
    private LuLinearLayoutButton mDownloadBtn = null;
    private LuLinearLayoutButton mShareBtn = null;

    /**
     * Null until setInterface; each click listener checks it, so taps before then are dropped.
     */
    private LuAlbumToolViewCallback mInterface = null;

    /**
     * Type codes compared in setToolViewType; any value other than 0 to 3 leaves visibility
     * unchanged.
     */
    static public int LuToolViewType_local_album = 0;
    static public int LuToolViewType_dev_file = 1;
    static public int LuToolViewType_message = 2;
    static public int LuToolViewType_share = 3;

    public LuAlbumToolView(Context context) {
        super(context);
        Init(context);
    }

    public LuAlbumToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuAlbumToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context)
    {
        this.m_context = context;

        LayoutInflater.from(context).inflate(R.layout.view_lu_album_tool, this, true);
        mDeleteBtn = findViewById(R.id.delete_btn);
        mDeleteBtn.setTitleText(R.string.lu_album_delete);
        // Each button gets a default image resource and a disabled one.
        mDeleteBtn.setImageResource(R.mipmap.btn_shan_def, R.mipmap.btn_shan_dis);
        mDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface != null)
                    mInterface.willDeleteFiles();
            }
        });

        mDownloadBtn = findViewById(R.id.download_btn);
        // The download button is labeled with the save string.
        mDownloadBtn.setTitleText(R.string.global_save);
        mDownloadBtn.setImageResource(R.mipmap.btn_download_def, R.mipmap.btn_download_dis);
        mDownloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface != null)
                    mInterface.willDownloadFiles();
            }
        });

        mShareBtn = findViewById(R.id.share_btn);
        mShareBtn.setTitleText(R.string.lu_album_share);
        mShareBtn.setImageResource(R.mipmap.btn_fen_def, R.mipmap.btn_fen_dis);
        mShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface != null)
                    mInterface.willShareFiles();
            }
        });

        // The default type shows delete and share and hides download.
        setToolViewType(LuToolViewType_local_album);
    }

    /**
     * Example: type 1 shows download and hides share; type 2 hides both, leaving delete. Only type
     * 3 touches delete, hiding it, and no branch shows it again, so after type 3 the delete button
     * stays hidden.
     */
    public void setToolViewType(int viewType)
    {
        if (viewType == LuToolViewType_local_album)
        {
            mDownloadBtn.setVisibility(GONE);
            mShareBtn.setVisibility(VISIBLE);
        }
        else if(viewType == LuToolViewType_dev_file)
        {
            mDownloadBtn.setVisibility(VISIBLE);
            mShareBtn.setVisibility(GONE);
        }
        else if (viewType == LuToolViewType_message)
        {
            mDownloadBtn.setVisibility(GONE);
            mShareBtn.setVisibility(GONE);
        }
        else if (viewType == LuToolViewType_share){
            mDownloadBtn.setVisibility(GONE);
            mDeleteBtn.setVisibility(GONE);
            mShareBtn.setVisibility(VISIBLE);
        }
    }


    /**
     * Forwards the state to all three buttons, hidden ones included, so they match whichever type
     * is set later.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mDeleteBtn.setEnabled(enabled);
        mShareBtn.setEnabled(enabled);
        mDownloadBtn.setEnabled(enabled);
    }

    public void setInterface(LuAlbumToolViewCallback anInterface) {
        mInterface = anInterface;
    }

    /**
     * Implemented by the host screen; each method fires once per tap of the matching button.
     */
    public interface LuAlbumToolViewCallback
    {
        void willDeleteFiles();
        void willShareFiles();
        void willDownloadFiles();
    }
}
