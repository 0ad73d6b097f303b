/*
 * Shows theme groups as pages of a ViewPager, one ThemeListFragment per group, with tabs named
 * after the groups. onCreateView finds the pager and the tabs, then onActivityCreated builds
 * GroupPagerAdapter over the groups from ThemesListHelper. Tabs appear only when there is more
 * than one group. The adapter tracks the fragment it last instantiated or made primary, and
 * refreshCurrentFragment asks that fragment to scroll to the applied theme.
 */
package app.themes.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.common.ThemesListHelper;

/**
 * Main theme tabs fragment with ViewPager
 */
public class ThemeTabsFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private GroupPagerAdapter adapter;

    /**
     * Scrolls the current page to the applied theme
     */
    public void refreshCurrentFragment(){
        // Does nothing until the adapter exists and has a page; the target is the page the pager
        // last made its primary (on-screen) item.
        if(adapter != null && adapter.getCurrentFragment() != null){
            adapter.getCurrentFragment().scrollToCurrentTheme();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run after onCreateView has found viewPager and tabLayout. With one group the tab
        // strip is hidden; with two or more, each tab takes its group's title.
        adapter = new GroupPagerAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(adapter);
        if(adapter.getCount() > 1){
            tabLayout.setupWithViewPager(viewPager);
            for(int i = 0; i < tabLayout.getTabCount(); i++){
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if(tab != null){
                    tab.setText(adapter.getGroupName(i));
                }
            }
        }else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_list_pager, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tab_layout);
        return view;
    }

    static class GroupPagerAdapter extends FragmentStatePagerAdapter {

        private List<com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemeGroup> groups;
        private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        /**
         * Written by instantiateItem and setPrimaryItem; null until the first page is
         * instantiated.
         */
        private ThemeListFragment currentFragment;

        public GroupPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            // Groups are read once here, and getCount, getItem and getGroupName all use that same
            // list.
            ThemesListHelper helper = ThemesListHelper.getInstance(context);
            if(helper != null){
                groups = helper.getThemeGroups();
            }
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Records the last fragment returned here for getCurrentFragment, until setPrimaryItem
            // names the page on screen.
            Object fragment = super.instantiateItem(container, position);
            if(fragment instanceof ThemeListFragment){
                currentFragment = (ThemeListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            if(object instanceof ThemeListFragment){
                currentFragment = (ThemeListFragment) object;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The page position doubles as the group index, so page 0 becomes the first group,
            // which ThemeListFragment treats specially.
            com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemeGroup group = groups.get(position);
            return ThemeListFragment.newInstance((ArrayList<ThemesBeanCall>) group.getThemes(), position, group.getTitle());
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every existing page count as removed when the adapter's data set
            // changes, so the pages are rebuilt from the current groups.
            return POSITION_NONE;
        }

        public ThemeListFragment getCurrentFragment() {
            return currentFragment;
        }

        /**
         * Used for the tab titles; the index must lie within the groups list.
         */
        public String getGroupName(int index){
            return groups.get(index).getTitle();
        }
    }
}
