/*
 * Lets a ViewPager get its page count and fragments from a callback object instead of a fixed
 * list. getCount and getItem forward to the callback, and instantiateItem reports each fragment
 * the pager attaches. Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages.
 * Without a callback the adapter reports zero pages.
 */
package mykj.muchun.com.Adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

public class LuFragmentPagerAdapter extends FragmentPagerAdapter {

    public interface LuFragmentPagerAdapterCallback {
        public int willGetCount();
        public Fragment willGetItem(int position);
        /**
         * Gets the actual fragment instance, which may be an existing one restored by the
         * FragmentManager rather than a new one from willGetItem.
         */
        public void willInstantiateItem(Object obj,int position);
    }

    private LuFragmentPagerAdapterCallback mInterface = null;
    public LuFragmentPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setInterface(LuFragmentPagerAdapterCallback callback) {
        mInterface = callback;
    }


    @Override
    public int getCount() {
        return mInterface != null ?mInterface.willGetCount() : 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (mInterface != null) {
            return mInterface.willGetItem(position);
        }
        return null;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass reuses a fragment already tagged for this item id when there is one. The
        // callback is told about the instance really in use, so stored references stay valid.
        final Object obj = super.instantiateItem(container, position);
        if (mInterface != null) {
            mInterface.willInstantiateItem(obj,position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags fragments by this id, so the fragment cached for a position is
        // reused for that position after a refresh.
        return position;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Forces the pager to re-query every page on notifyDataSetChanged, which lets the
        // callback's count and items change freely.
        return PagerAdapter.POSITION_NONE;
    }

}
