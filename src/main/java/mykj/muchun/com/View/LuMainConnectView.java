/*
 * Compound view that inflates a connect-guide layout into itself and swaps between a connect
 * button and a connected-state panel. setConnectInfo picks which of the two is shown and fills in
 * the SSID text. A tap on the button is passed to the listener set with setInterface.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuMainConnectView extends FrameLayout {
    private Context mContext = null;
    private Button mConnectBtn;
    private TextView mSSIDTextview;
    private LinearLayout mStateLayout;

    public interface LuMainConnectViewListener {
        void willConnectDevice();
    }
    public LuMainConnectViewListener mListener;

    public LuMainConnectView(Context context) {
        super(context);
        Init(context);
    }

    public LuMainConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuMainConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    /**
     * All three constructors call this, so each instance inflates and looks up its child views
     * once. Passing true attaches the layout to this frame as its parent.
     */
    private void Init(Context context) {
        mContext = context;
        View mainView = LayoutInflater.from(context).inflate(R.layout.main_connect_guide_view, this, true);
        mConnectBtn = mainView.findViewById(R.id.connect_button);
        mSSIDTextview = mainView.findViewById(R.id.ssid_textview);
        mStateLayout = mainView.findViewById(R.id.connect_state_layout);
        mConnectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setInterface is called are ignored.
                if (mListener != null) {
                    mListener.willConnectDevice();
                }
            }
        });
    }

    public void setInterface(LuMainConnectViewListener listener)
    {
        mListener = listener;
    }

    public void setConnectInfo(boolean isConnect, String ssid)
    {
        // A null ssid is shown as empty text instead of being handed to setText.
        mSSIDTextview.setText(ssid==null?"":ssid);
        // The panel and the button always take opposite states: connected hides the button, and
        // disconnected hides the panel.
        mStateLayout.setVisibility(isConnect?VISIBLE:GONE);
        mConnectBtn.setVisibility(isConnect?GONE:VISIBLE);
    }
}
