/*
 * Shows one group of themes as a two-column grid with pull-to-refresh, and opens a tapped theme in
 * the gallery activity. Arguments from newInstance seed the list in onCreate, and
 * onActivityCreated wires the refresh header and the grid. Later rebuilds take the list from
 * ThemesListHelper and install a new ThemeAdapter with the same click listener; they run from
 * onResume, setUserVisibleHint, the refresh listener, the tap-to-load view and refreshThemeData.
 * When the helper reports needsLoad, loading goes through a listener whose callbacks are posted to
 * the main looper before they touch views. Static fields keep the scroll position for restoring
 * after a rebuild, and an OK result from the gallery scrolls to the theme whose path matches the
 * applying one.
 */
package app.themes.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_view.WaterDropHeader;
import com.eltaria.flash.colorphone.fast.callerscreen.ui.ThemeGalleryActivityCall;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import adapter.ThemeAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.common.AppUseTime;
import app.common.NetworkUtils;
import app.common.ThemePathUtils;
import app.common.ThemesListHelper;
import util.ScreenUtil;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * theme list
 */
public class ThemeListFragment extends Fragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private WaterDropHeader waterDropHeader;
    private ThemeAdapter.ThemeClickListener themeClickListener;
    private View loadingView;
    /**
     * Static, so these hold the values of the most recently created page and are shared by every
     * page.
     */
    private static String groupName;
    private static int groupIndex;
    /**
     * Set in onCreate for group index 0; it raises the emptiness threshold in isThemeListEmpty and
     * enables the tap-to-load view in onResume.
     */
    private boolean isFirstGroup = false;
    /**
     * Set in onActivityCreated, true only when AppUseTime reports exactly 1.
     */
    private boolean isDefaultLayout = false;

    /**
     * Static like the group fields, so every page writes and reads the same first visible position
     * and its top pixel offset. The scroll listener sets them, and onResume and refreshThemeData
     * read them back when restoring.
     */
    private static int scrollPosition;
    private static int scrollOffset;
    RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * The list the current adapter shows: the arguments' list at first, then replaced by
     * loadThemes on each rebuild. openThemeGallery and scrollToCurrentTheme search it.
     */
    private List<ThemesBeanCall> themes;

    /**
     * Whether the theme list is missing or too short to show.
     */
    private boolean isThemeListEmpty() {
        // A null list, as when the arguments carried none, always counts as empty.
        if(themes == null) return true;

        // For the first group a list of two or fewer items counts as empty: size 2 returns true,
        // size 3 returns false. Other groups count as empty only at size zero.
        if (isFirstGroup) {
            return themes.size() > 2 ? false : true;
        } else {
            return themes.size() == 0;
        }
    }

    /**
     * Holds the subscription to loadingView taps made in onResume.
     */
    private Disposable loadDisposable;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the loadingView click subscription made in onResume, if it is still active.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Builds the grid once the view exists: a two-span GridLayoutManager, the spacing decoration,
     * a scroll listener that saves the position, and the click listener that every later adapter
     * reuses. Returns without any setup when the fragment has no context.
     */
    private void setupRecyclerView() {
        Context context = getContext();
        if (context == null) return;
        // Both overrides catch IndexOutOfBoundsException from the base scroll and layout passes,
        // print it, and carry on. A failed scroll reports 0 pixels moved, so the RecyclerView
        // treats it as no movement.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    return super.scrollVerticallyBy(dy, recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.addItemDecoration(new GridSpacingDecoration(context));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Saves the top of the view from getChildAt(0) and its getPosition value into the static scroll
                // fields, which scrollToPositionWithOffset receives when the list is rebuilt.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View view = layoutManager.getChildAt(0);
                    if (view != null) {
                        // A partly hidden top row gives a negative top, such as -120, and that
                        // same offset is applied again on restore.
                        scrollOffset = view.getTop();
                        scrollPosition = layoutManager.getPosition(view);
                    }
                }
            }
        });
        // Both branches reach the same gallery launch: openThemeGalleryDirect here, or
        // openThemeGallery from ThemePermissionHelper once the storage permissions are held or
        // granted.
        themeClickListener = new ThemeAdapter.ThemeClickListener() {
            @Override
            public void onThemeClick(ThemesBeanCall bean) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13+ - 直接打开，不需要权限
                    openThemeGalleryDirect(bean);
                } else {
                    // Android 13 以下 - 需要权限检查
                    ThemePermissionHelper.openThemeWithPermission(ThemeListFragment.this, bean);
                }
            }
        };
        // The adapter is built over the themes field as it stands, which at this point is the list
        // from the arguments.
        ThemeAdapter adapter = new ThemeAdapter(context, themes);
        adapter.setmOnServerTypeThemeClickListener(themeClickListener);
        recyclerView.setAdapter(adapter);
    }

    protected LoadingDialog loadingDialog;

    /**
     * show loading
     */
    public void showLoading() {

        // Any earlier dialog is removed and dropped first, so at most one instance stays attached
        // to the child fragment manager. Exceptions from the transaction or from show are
        // swallowed, so a failing show leaves no dialog and raises no error.
        try {
            if (loadingDialog != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (ft != null) {
                    ft.remove(loadingDialog);
                    ft.commitAllowingStateLoss();
                }
                loadingDialog = null;
            }
            // Always true after the block above, so every call builds a new dialog with the
            // "Loading..." text argument.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog();
                loadingDialog.setStyle(DialogFragment.STYLE_NORMAL, 0);
                Bundle bundle = new Bundle();
                bundle.putString("text", "Loading...");
                loadingDialog.setArguments(bundle);
            }
            loadingDialog.show(getChildFragmentManager(), "Loading...");
        } catch (Exception e) {

        }
    }

    /**
     * dismiss loading
     */
    public void dismissLoading() {
        // Dismisses the dialog, then removes it in its own transaction, both allowing state loss.
        // It clears the field so a second call does nothing, and it swallows exceptions.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (loadingDialog != null && ft != null) {
                    ft.remove(loadingDialog);
                    ft.commitAllowingStateLoss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Packs the arguments that onCreate reads back under the same keys. A null or empty title is
     * stored as an empty string, and index 0 later marks the first group.
     */
    public static ThemeListFragment newInstance(ArrayList<ThemesBeanCall> themes, int index, String title) {
        Bundle args = new Bundle();
        args.putInt("group_index", index);
        args.putParcelableArrayList("fragment_theme_list", themes);
        args.putString("group_name", TextUtils.isEmpty(title) ? "" : title);

        ThemeListFragment fragment = new ThemeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(recyclerView != null && recyclerView.getAdapter() != null){
            ((ThemeAdapter)recyclerView.getAdapter()).pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(recyclerView != null ) {
            ThemeAdapter adapter = (ThemeAdapter) recyclerView.getAdapter();
            if(adapter != null){
                adapter.resume();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only after setupRecyclerView has set an adapter, so hints that arrive before the
        // view exists are ignored. A visible page whose list counts as empty is rebuilt from
        // ThemesListHelper at once, without the needsLoad check.
        if(isVisibleToUser) {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                if (isThemeListEmpty()) {
                    themes = loadThemes();
                    ThemeAdapter adapter = new ThemeAdapter(getContext(), themes);
                    adapter.setmOnServerTypeThemeClickListener(themeClickListener);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ThemePermissionHelper acts only on its own request code and then opens the theme it
        // saved.
        ThemePermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(recyclerView != null){
            ThemeAdapter adapter = (ThemeAdapter) recyclerView.getAdapter();
            if(adapter != null) {
                // Few themes in the first group: show a view that loads them on tap
                if(adapter.getItemCount() < 5 && isFirstGroup){
                    // With 3 or 4 items in the first group this view shows, yet isThemeListEmpty
                    // is false. A tap then reloads only when needsLoad() is true, and otherwise
                    // just closes the dialog.
                    loadingView.setVisibility(View.VISIBLE);
                    // throttleFirst passes the first tap and drops further taps for 500 ms, so a
                    // double tap 200 ms apart runs once. The subscription is kept in
                    // loadDisposable for onDestroy.
                    loadDisposable = Observable.wrap(new ViewClickSource(
                            loadingView
                    )).subscribeOn(AndroidSchedulers.mainThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .throttleFirst(500L, TimeUnit.MILLISECONDS)
                            .subscribe(new Consumer<View>() {
                                @Override
                                public void accept(View view) {
                                    // The dialog shown here is dismissed on every branch below: in
                                    // both listener callbacks, after the immediate rebuild, when
                                    // there is nothing to load, and when there is no network.
                                    showLoading();

                                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                                        ThemesListHelper helper = ThemesListHelper.getInstance(getContext());

                                        if (helper.needsLoad()) {

                                            helper.loadThemes(new ThemesListHelper.ThemesListener() {
                                                @Override
                                                public void onLoaded(boolean isError) {
                                                    // Callbacks are posted to the main looper so the
                                                    // dialog, toast and refresh-layout calls run on the
                                                    // main thread, whatever thread the helper calls
                                                    // from.
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissLoading();
                                                            // The toast needs an attached activity;
                                                            // dismissLoading and finishRefresh still run without
                                                            // one.
                                                            if (getActivity() != null) {
                                                                if (isError) {
                                                                    Toast.makeText(getContext(), "the network is unstable. Please try again later...", Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    Toast.makeText(getContext(), "unable to connect to the network, please try again later! ", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                            refreshLayout.finishRefresh(false);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFinished() {
                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissLoading();
                                                            // Rebuilds from the helper's list and restores the
                                                            // saved scroll position when it fits.
                                                            refreshThemeData();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                        else if (isThemeListEmpty()) {
                                            // Same steps as the immediate rebuild in setupRefresh,
                                            // except that a missing context only closes the
                                            // dialog.
                                            themes = loadThemes();
                                            Context context = getContext();
                                            if(context == null) {
                                                dismissLoading();
                                                return;
                                            }
                                            ThemeAdapter adapter = new ThemeAdapter(context, themes);
                                            adapter.setmOnServerTypeThemeClickListener(themeClickListener);
                                            recyclerView.setAdapter(adapter);
                                            dismissLoading();
                                        }
                                        else {
                                            dismissLoading();
                                        }
                                    } else {
                                        dismissLoading();
                                        FragmentActivity activity = getActivity();
                                        if (activity != null) {
                                            Toast.makeText(activity, "Sorry, unable to connect to the network!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }else {
                    // Hidden once the page has at least five items or is not the first group; e.g.
                    // a first group with 4 items shows it, with 5 it hides.
                    loadingView.setVisibility(View.GONE);
                }

                // This load runs on every onResume call with an adapter set, separately from the tap
                // handler above.
                ThemesListHelper helper = ThemesListHelper.getInstance(getContext());
                BaseApplicationCall.getApplyingUriPath();

                // When needsLoad() is true, data arrives through the listener and refreshThemeData
                // installs a new adapter. Otherwise a list that counts as empty is reloaded into a
                // new adapter, and any other list's adapter is notified.
                if (helper.needsLoad()) {

                    // Provide caller callback so we surface errors to the user; then call refreshThemeData()
                    helper.loadThemes(new ThemesListHelper.ThemesListener() {
                        @Override
                        public void onLoaded(boolean isError) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentActivity activity = getActivity();
                                    // Unlike the tap path, neither a dialog nor the refresh header
                                    // is touched here: only a toast, and only while attached.
                                    if (activity == null) return;
                                    if (isError) {
                                        Toast.makeText(activity, "the network is unstable. Please try again later...", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, "unable to connect to the network, please try again later! ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinished() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshThemeData();
                                }
                            });
                        }
                    });
                }
                else if (isThemeListEmpty()) {
                    // Immediate rebuild; the saved scroll position is then applied again if it
                    // fits the new list.
                    themes = loadThemes();
                    ThemeAdapter loadedAdapter = new ThemeAdapter(getContext(), themes);
                    loadedAdapter.setmOnServerTypeThemeClickListener(themeClickListener);
                    recyclerView.setAdapter(loadedAdapter);

                    // Example: scrollPosition 10 with 12 items scrolls to item 10 at the saved
                    // offset, while with 8 items nothing moves. A negative saved position is also
                    // skipped.
                    if(ThemeListFragment.scrollPosition >= 0 &&
                            recyclerView.getAdapter().getItemCount() > ThemeListFragment.scrollPosition) {
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(ThemeListFragment.scrollPosition, ThemeListFragment.scrollOffset);
                    }
                }
                else {
                    // Keeps the current adapter and list and only asks it to rebind every item.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void refreshThemeData() {
        // A new adapter is built instead of notifying the old one, so it shows the list just
        // loaded. Returns before touching the list when getContext() is null.
        themes = loadThemes();
        Context context = getContext();
        if (context == null) return;
        ThemeAdapter adapter = new ThemeAdapter(context, themes);
        adapter.setmOnServerTypeThemeClickListener(themeClickListener);
        recyclerView.setAdapter(adapter);
        // Same bound as in onResume, written as position < count: 5 < 6 scrolls, 6 < 6 does not.
        if (ThemeListFragment.scrollPosition >= 0 &&
                ThemeListFragment.scrollPosition < adapter.getItemCount()) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(ThemeListFragment.scrollPosition, ThemeListFragment.scrollOffset);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults. themes stays null, so isThemeListEmpty
        // returns true and the first rebuild loads from ThemesListHelper.
        Bundle args = getArguments();
        if (args != null) {
            groupIndex = args.getInt("group_index");
            // Only index 0 sets the flag, and nothing here clears it.
            if(groupIndex == 0){
                isFirstGroup = true;
            }
            // The parcelable list from newInstance becomes the initial list for setupRecyclerView.
            themes = args.getParcelableArrayList("fragment_theme_list");
            groupName = args.getString("group_name", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_list, container, false);
        // These views are used by setupRefresh and setupRecyclerView in onActivityCreated, which
        // must run after this.
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        waterDropHeader = view.findViewById(R.id.header);
        loadingView = view.findViewById(R.id.loadingView);
        if(recycledViewPool != null){
            recyclerView.setRecycledViewPool(recycledViewPool);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupRefresh and setupRecyclerView use the views found in onCreateView.
        // setupRecyclerView also creates themeClickListener, which onResume, the refresh listener
        // and setUserVisibleHint pass to every new adapter.
        setupRefresh();
        setupRecyclerView();
        isDefaultLayout = AppUseTime.getUseTime(getContext()) == 1;
    }

    /**
     * Installs the pull-to-refresh handler. Every outcome ends in a finishRefresh call, so the
     * header always closes: at once, after a delay, or from a posted callback.
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // With a network there are three outcomes. needsLoad() true means an async reload.
                // Otherwise the list is rebuilt at once when it counts as empty, or finishRefresh(1500) is
                // called. Without a network a toast is shown and finishRefresh(1500, false, null) is called.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    ThemesListHelper helper = ThemesListHelper.getInstance(getContext());
                    if (helper.needsLoad()) {

                        helper.loadThemes(new ThemesListHelper.ThemesListener() {
                            @Override
                            public void onLoaded(boolean isError) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragmentActivity activity = getActivity();
                                        if (activity != null) {
                                            if (isError) {
                                                Toast.makeText(activity, "the network is unstable. Please try again later...", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(activity, "unable to connect to the network, please try again later! ", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        // Closes the header marked as failed after either toast.
                                        refreshLayout.finishRefresh(false);
                                    }
                                });
                            }

                            @Override
                            public void onFinished() {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        themes = loadThemes();
                                        Context context = getContext();
                                        // Without a context, finishRefresh() is called instead of installing
                                        // an adapter.
                                        if(context == null) {
                                            refreshLayout.finishRefresh();
                                            return;
                                        }
                                        ThemeAdapter adapter = new ThemeAdapter(context, themes);
                                        adapter.setmOnServerTypeThemeClickListener(themeClickListener);
                                        recyclerView.setAdapter(adapter);
                                        // The refresh is marked successful only after the new
                                        // adapter is in place.
                                        refreshLayout.finishRefresh(true);
                                    }
                                });
                            }
                        });
                    }
                    else if (isThemeListEmpty()) {
                        themes = loadThemes();
                        Context context = getContext();
                        if(context == null) {
                            refreshLayout.finishRefresh();
                            return;
                        }
                        ThemeAdapter adapter = new ThemeAdapter(context, themes);
                        adapter.setmOnServerTypeThemeClickListener(themeClickListener);
                        recyclerView.setAdapter(adapter);
                        refreshLayout.finishRefresh(true);
                    }else {
                        // Nothing to reload, so the header closes after a 1500 ms delay.
                        refreshLayout.finishRefresh(1500);
                    }
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, "Sorry, unable to connect to the network!", Toast.LENGTH_SHORT).show();
                    }
                    // Closes after 1500 ms, marked as failed.
                    refreshLayout.finishRefresh(1500,false, null);
                }
            }
        });
    }

    /**
     * Every rebuild takes its list from the ThemesListHelper singleton. After the first rebuild
     * the page therefore shows the helper's list rather than the group list from its arguments.
     */
    private List<ThemesBeanCall> loadThemes() {
        return ThemesListHelper.getInstance(getContext()).getThemes();
    }

    /**
     * Reached through ThemePermissionHelper below Android 13. Finds the tapped bean in this page's
     * list, asks getCenteredSublist for a sublist with 7 as its size argument, and sends that
     * sublist along with the bean's position within it. Any exception, including one from a null
     * list, is printed and nothing opens.
     */
    public void openThemeGallery(ThemesBeanCall themeBean) {
        Context context = getContext();
        if (context == null) return;
        try {
            int index = themes.indexOf(themeBean);
            ArrayList<ThemesBeanCall> themeBeans = ThemeGalleryActivityCall.getCenteredSublist(themes, index, 7);
            // Position within the sublist, not within themes; it travels as
            // "main_theme_show_index".
            int halfIndex = themeBeans.indexOf(themeBean);

            Intent intent = new Intent(context, ThemeGalleryActivityCall.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("theme_beans_extra", themeBeans);
            bundle.putInt("main_theme_show_index", halfIndex);
            intent.putExtra("intent_bundle", bundle);
            // The result comes back to onActivityResult under TT_SHOW_REQUEST_CODE.
            startActivityForResult(intent, TT_SHOW_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as openThemeGallery; the click listener calls it directly on Android 13 and
     * later.
     */
    public void openThemeGalleryDirect(ThemesBeanCall themeBean) {
        Context context = getContext();
        if (context == null) return;
        try {
            int index = themes.indexOf(themeBean);
            ArrayList<ThemesBeanCall> themeBeans = ThemeGalleryActivityCall.getCenteredSublist(themes, index, 7);
            int halfIndex = themeBeans.indexOf(themeBean);

            Intent intent = new Intent(context, ThemeGalleryActivityCall.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("theme_beans_extra", themeBeans);
            bundle.putInt("main_theme_show_index", halfIndex);
            intent.putExtra("intent_bundle", bundle);
            startActivityForResult(intent, TT_SHOW_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code shared by both gallery launches and matched in onActivityResult.
     */
    private static final int TT_SHOW_REQUEST_CODE = 35;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other code, or a non-OK result such as the user backing out, is ignored.
        if (requestCode == TT_SHOW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            scrollToCurrentTheme();
        }
    }

    /**
     * Finds the first item whose video URL, mapped through ThemePathUtils.getThemePath, equals the
     * applying path from BaseApplicationCall. Null items are skipped, and a null applying path
     * matches nothing, which leaves the list where it is.
     */
    public void scrollToCurrentTheme() {
        String applyingVideoUrl = BaseApplicationCall.getApplyingUriPath();

        // Searches this page's list, the one its adapter shows.
        int foundIndex = -1;
        for (int index = 0; index < themes.size(); index++) {
            ThemesBeanCall bean = themes.get(index);
            if (bean == null) continue;
            if (applyingVideoUrl != null && applyingVideoUrl.equals(ThemePathUtils.getThemePath(bean.getVideo_url()))) {
                foundIndex = index;
                break;
            }
        }

        if (foundIndex > -1) {
            final int n = foundIndex;
            // new Handler() uses the calling thread's looper, and the scroll runs 200 ms later;
            // e.g. a match at index 4 scrolls so that item 4 is visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(n);
                }
            }, 200);
        }
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Adds 5 dp of space around the outer edges of a two-column grid: above the first row, below
     * the last row, left of the left column and right of the right column. There is no gap between
     * the columns or between inner rows.
     */
    static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final Context context;

        public GridSpacingDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Computed on every call; the 0 dp width makes the base insets set on the next line
            // all zero.
            int spaceHeight = ScreenUtil.dpToPx(context, 5);
            int spaceWidth = ScreenUtil.dpToPx(context, 0);

            outRect.set(spaceWidth / 2, spaceWidth / 2, spaceWidth / 2, spaceWidth / 2);

            // getChildAdapterPosition is compared with item counts, so it serves as an item index. Indexes 0 and 1 form
            // the first row of the two-span grid and get top space.
            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {

                outRect.top = spaceHeight;
            }

            // && binds tighter than ||, so the last item always gets bottom space, and the one
            // before it does too when the count is even. With 7 items only index 6 gets it, since
            // index 5 sits in the row with 4; with 8 items indices 6 and 7 both do.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1 || parent.getAdapter().getItemCount() % 2 == 0 && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 2) {

                outRect.bottom = spaceHeight;
            }

            // Even indexes sit in the left column of the two-span grid, odd ones in the right
            // column.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {

                outRect.left = spaceHeight;
            } else {

                outRect.right = spaceHeight;
            }
        }
    }
}
