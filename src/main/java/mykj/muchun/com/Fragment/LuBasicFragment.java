/*
 * Base fragment that stores a TAG from the runtime class name, and in onCreate saves the context
 * and makes a UIHandler. Messages handled by mUIHandler go to handleMessage, which subclasses
 * override.
 */
package mykj.muchun.com.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class LuBasicFragment extends Fragment {

    public final String TAG = this.getClass().getName();
    public Context      m_context = null;
    public UIHandler mUIHandler = null; // 异步处理handler

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_context = getContext();
        // The handler is made in onCreate, so it uses the looper of the thread running onCreate.
        mUIHandler = new UIHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"fragment onDestroy....");
    }

    /**
     * 主线程handler callback
     */
    public class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Forwards to the outer fragment, so subclasses only override handleMessage.
            LuBasicFragment.this.handleMessage(msg);
        }
    }

    public void handleMessage(Message msg) {
       Log.d(TAG, "neec extens by child activity...");
    }
}
