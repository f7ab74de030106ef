/*
 * Adds a toast helper and default handlers for LuDialog and LuActionBar callbacks. Timeout,
 * cancel, commit and choice close the shared dialog, dismiss only logs, and the manual cancel and
 * action bar callbacks do nothing. Subclasses override the ones they need.
 */
package mykj.muchun.com.Fragment;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

import mykj.muchun.com.View.LuActionBar;
import mykj.muchun.com.View.LuDialog;

public class LuRootBasicFragment extends LuBasicFragment implements LuDialog.LuDialogCallback,LuActionBar.LuActionBarCallback{

    public LuDialog mDialog = null;
    private Toast mToast = null;
    public LuRootBasicFragment() {
        super();
        // The dialog instance is fetched once, when the fragment is constructed.
        mDialog = LuDialog.getInstance();
    }

    public void showMessage(Context ctx, String msg) {
        // A null context or a null or empty message shows nothing.
        if(ctx == null || msg == null || msg.equals("")) {

            return;
        }
        // The previous toast is cancelled first, so a new message replaces it instead of queuing
        // behind it.
        if(mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    public void onLuDialogDismiss(int lxDialogType) {
        Log.d(TAG,"onLuDialogDismiss");
    }

    @Override
    public void onLuDialogTimeOut(int lxDialogType) {
        Log.d(TAG,"onLuDialogTimeOut");
        mDialog.close();
    }

    @Override
    public void onLuDialogCancel(int lxDialogType) {
        Log.d(TAG,"onLuDialogCancel");
        mDialog.close();
    }

    @Override
    public void onLuDialogCommit(int lxDialogType) {
        Log.d(TAG,"onLuDialogCommit");
        mDialog.close();
    }

    @Override
    public void onlxDialotChose(int lxDialogType, Map.Entry<String, Integer> data) {
        Log.d(TAG,"onlxDialotChose");
        mDialog.close();
    }

    @Override
    public void onLuDialogManuleCancel(int lxDialogType) {

    }

    @Override
    public void willReturnBack() {

    }

    @Override
    public void willSelectAll(boolean isSelectAll) {

    }

    @Override
    public void willEnterEditMode(boolean isEdit) {

    }

}
