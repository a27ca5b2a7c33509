/*
 * Hosts three order tabs (pending, complete and trades) in a ViewPager linked to a TabLayout,
 * inside the layout that BaseFragment inflates from its stub. The pager and tabs are set up only
 * once per instance, guarded by pos, and the tab bar is recoloured when the stored theme is
 * "dark". shiftToAnyFrag lets callers jump to a tab by index and records that index in the static
 * field i.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.bririlix.ray.ray_mobile.R;

import java.util.ArrayList;
import java.util.List;

public class OrdersFragment extends BaseFragment {
    private final String TAG = OrdersFragment.class.getSimpleName();
    private View view = null;
    /**
     * Lists in the outer class that back the adapter. addFragment appends to them, so each
     * setupViewPager call adds three entries; the pos guard keeps this to one call.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    /**
     * 0 until the first setup finishes, then 1 so that later calls skip the setup.
     */
    private int pos = 0;
    /**
     * The last index passed to shiftToAnyFrag; static, so it is shared by every instance.
     */
    public static int i ;

    private ViewPager viewPager =null;

    private PendingOrderFragment pendingOrderFragment = new PendingOrderFragment();
    private CompletedOrderFragment completedOrderFragment = new CompletedOrderFragment();
    private TradeBookFragment tradeBookFragment = new TradeBookFragment();

    @Override
    protected void onCreateViewAfterViewStubInflated(View root, Bundle savedInstanceState) {
        if(pos==0){
            viewPager = root.findViewById(R.id.viewpager);
            // With three tabs, a limit of 3 keeps every page alive while the user swipes between
            // them.
            viewPager.setOffscreenPageLimit(3);
                setupViewPager(viewPager);
            TabLayout tabLayout = root.findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);
            String prefTheme ="";
            Context context = getActivity().getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
            // A missing theme reads as "", which matches neither case and keeps the default tab
            // styling.
            prefTheme = prefs.getString("theme","");
            switch (prefTheme){

                case "dark" :
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            tabLayout.setElevation(0);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case "light" :
                    break;
            }
                pos = 1;
        }
    }

    public void shiftToAnyFrag(int i){
        // The index is stored even when the pager is not set up yet. In that case the
        // NullPointerException from the null pager is caught and the call only records the index.
        OrdersFragment.i = i;
        try {
            viewPager.setCurrentItem(i);
        }catch (NullPointerException e){}
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // Insertion order fixes the tab indices used by shiftToAnyFrag: 0 is pending, 1 is
        // complete and 2 is trades.
        adapter.addFragment(pendingOrderFragment, "PENDING");
        adapter.addFragment(completedOrderFragment, "COMPLETE");
        adapter.addFragment(tradeBookFragment, "TRADES");

        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.fragment_orders;
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
            // rebuilds all pages.
            return POSITION_NONE;
        }
    }
}
