/*
 * Hosts the portfolio screen: a ViewPager with tabs for the positions, holdings, cash and funds
 * child fragments, laid out from fragment_portfolio. The pager and tabs are set up once per view,
 * guarded by isVisible. onDestroyView resets that flag and the page lists, so the next view builds
 * four fresh entries. onAttachFragment swaps the page fields for fragments the child manager
 * restores, so setUserVisibleHint and the update methods reach the pages actually on screen.
 */
package in.bririlix.ray.ray_mobile.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.bririlix.ray.ray_mobile.R;

import java.util.ArrayList;
import java.util.List;

public class PortfolioFragment extends BaseFragment {
    private final String TAG = PortfolioFragment.class.getSimpleName();
    /**
     * Pages and titles share indices, and the adapter reads these lists directly, so both are
     * appended together through addFragment.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private PositionsPortfolioFragment fragmentPositions = new PositionsPortfolioFragment();
    private HoldingPortfolioFragment fragmentHoldings = new HoldingPortfolioFragment();
    private CashFragment fragmentCash = new CashFragment();
    private FundsViewFragment fragmentFunds = new FundsViewFragment();
    /**
     * True once the pager is set up for the current view. It blocks a second setup and is cleared
     * in onDestroyView.
     */
    private Boolean isVisible = false;

    public PortfolioFragment() {
        // Required empty public constructor
    }

    @Override
    protected void onCreateViewAfterViewStubInflated(View view, Bundle savedInstanceState) {
        if (!isVisible) {
            ViewPager viewPager = view.findViewById(R.id.viewpager);
            // A limit of 3 keeps the three other pages retained beside the current one, so all
            // four tabs stay alive while switching.
            viewPager.setOffscreenPageLimit(3);
            setupViewPager(viewPager);
            TabLayout tabLayout = view.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            // Reads the theme from the private "theme" preferences. Dark tints the tab bar and, on
            // Lollipop and later, drops its elevation; light or no value keeps the layout
            // defaults.
            String theme = getActivity().getApplicationContext()
                    .getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", "");
            switch (theme) {
                case "dark":
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            tabLayout.setElevation(0);
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                case "light":
                    break;
            }
            isVisible = true;
        }
    }

    /**
     * When the portfolio page becomes visible, each of the positions and holdings pages flagged
     * isVisibleToUser is redrawn and sends its broadcast with true; any exception is swallowed.
     */
    @Override
    public void setUserVisibleHint(boolean visibility) {
        super.setUserVisibleHint(visibility);
        if (visibility) {
            try {
                if (fragmentPositions.isVisibleToUser) {
                    fragmentPositions.updateView();
                    fragmentPositions.sendBroadCastToService(true);
                }
                if (fragmentHoldings.isVisibleToUser) {
                    fragmentHoldings.updateView();
                    fragmentHoldings.sendBroadCastToService(true);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Add order fixes the tab indices: positions 0, holdings 1, cash 2, funds 3.
     */
    private void setupViewPager(final ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(fragmentPositions, "POSITIONS");
        adapter.addFragment(fragmentHoldings, "HOLDINGS");
        adapter.addFragment(fragmentCash, "CASH");
        adapter.addFragment(fragmentFunds, "FUNDS");
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // after a restore the pager shows the pages the child manager brought back: update those
        if (childFragment instanceof PositionsPortfolioFragment) {
            fragmentPositions = (PositionsPortfolioFragment) childFragment;
        } else if (childFragment instanceof HoldingPortfolioFragment) {
            fragmentHoldings = (HoldingPortfolioFragment) childFragment;
        } else if (childFragment instanceof CashFragment) {
            fragmentCash = (CashFragment) childFragment;
        } else if (childFragment instanceof FundsViewFragment) {
            fragmentFunds = (FundsViewFragment) childFragment;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a new view needs its own pager set up
        isVisible = false;
        // Without clearing, the next setupViewPager would append four more entries and the adapter
        // would report eight pages.
        mFragmentList.clear();
        mFragmentTitleList.clear();
    }

    public void updateViewForPositons() {
        try {
            fragmentPositions.updateView();
        } catch (NullPointerException ignored) {
        }
    }

    public void updateViewForHoldings() {
        try {
            fragmentHoldings.updateView();
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    protected int getViewStubLayoutResource() {
        return R.layout.fragment_portfolio;
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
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
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebind them all, rather than keeping cached positions.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
