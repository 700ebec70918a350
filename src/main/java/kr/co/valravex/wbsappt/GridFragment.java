/*
 * Provides a page for BrowseFragment: a leanback VerticalGridPresenter docked into R.id.grid_dock,
 * reached by the host through a MainFragmentAdapter. Subclasses call setGridPresenter, the
 * listener setters and setAdapter from onCreate, before any view exists, so the fields hold those
 * values until onViewCreated creates the grid view holder and binds the adapter. The listener
 * setters forward to the presenter when there is one, and setGridPresenter re-applies the stored
 * listeners, so either order reaches the presenter. getAppsList queries the package manager and
 * builds the AppInfo list, marking favourites from the "favList" preference.
 */
package kr.co.valravex.wbsappt;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kr.co.valravex.wbsappt.model.AppInfo;
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil;

/**
 * A page that MainFragment's header rows open: a VerticalGridPresenter over an ObjectAdapter,
 * hosted by BrowseFragment through its MainFragmentAdapter.
 */
public class GridFragment extends Fragment implements BrowseFragment.MainFragmentAdapterProvider {
    /**
     * The host reaches this page only through this adapter; it is made once per fragment, and its
     * fragment host receives notifyViewCreated.
     */
    private final BrowseFragment.MainFragmentAdapter<GridFragment> mMainFragmentAdapter =
            new BrowseFragment.MainFragmentAdapter<>(this);
    private ObjectAdapter mAdapter;
    private VerticalGridPresenter mGridPresenter;
    /**
     * This is non-null only between onViewCreated and onDestroyView, and setAdapter checks it to
     * decide whether it can bind now.
     */
    private VerticalGridPresenter.ViewHolder mGridViewHolder;
    private OnItemViewClickedListener mOnItemViewClickedListener;
    private OnItemViewSelectedListener mOnItemViewSelectedListener;

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    /**
     * This must run before onViewCreated, which dereferences mGridPresenter; it pushes the current
     * listeners even when they are still null.
     */
    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        mGridPresenter = gridPresenter;
        mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        mGridPresenter.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
    }

    public ObjectAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Before the view exists the adapter is only stored; afterwards the presenter rebinds at once,
     * so a replaced adapter shows immediately.
     */
    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        if (mGridViewHolder != null) {
            mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
        }
    }

    public OnItemViewClickedListener getOnItemViewClickedListener() {
        return mOnItemViewClickedListener;
    }

    /**
     * The listener is kept in a field so that a presenter set later still receives it.
     */
    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        if (mGridPresenter != null) {
            mGridPresenter.setOnItemViewClickedListener(listener);
        }
    }

    public OnItemViewSelectedListener getOnItemViewSelectedListener() {
        return mOnItemViewSelectedListener;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mOnItemViewSelectedListener = listener;
        if (mGridPresenter != null) {
            mGridPresenter.setOnItemViewSelectedListener(listener);
        }
    }

    /**
     * The host activity; throws IllegalStateException when the fragment is not attached.
     */
    public Activity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup gridDock = view.findViewById(R.id.grid_dock);
        // The presenter builds the grid's own view, which is then added into the dock from the
        // layout.
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(mGridViewHolder.view);
        // This binds the adapter stored during onCreate, now that the view holder exists.
        setAdapter(mAdapter);
        // Only the favourites can be empty: their page then says so.
        if (mAdapter == null || mAdapter.size() == 0) {
            view.findViewById(R.id.txtNoFav).setVisibility(View.VISIBLE);
        }
        // The host is told only after the grid is bound and the empty text is decided.
        mMainFragmentAdapter.getFragmentHost().notifyViewCreated(mMainFragmentAdapter);
    }

    @Override
    public void onDestroyView() {
        // Dropping the holder makes a later setAdapter only store the adapter until a new view is
        // created.
        mGridViewHolder = null;
        super.onDestroyView();
    }

    /**
     * The apps the TV can launch, one for each package: leanback launcher activities first, then
     * launcher activities. A preview program shows the banner at 16:9, else the icon at 1:1.
     */
    public ArrayList<AppInfo> getAppsList() {
        Activity activity = requireActivity();
        PackageManager pm = activity.getPackageManager();
        // The favourites are read once here, so every isFav flag in this list reflects that one
        // snapshot.
        List<String> favList = SharedPreferencesUtil.INSTANCE.getListSharedPreference(activity, "favList");
        ArrayList<AppInfo> apps = new ArrayList<>();
        // Package names already taken; a package is kept only for its first resolved activity, so
        // an app found under both categories appears once, from the leanback query.
        HashSet<String> packages = new HashSet<>();
        for (String category : new String[]{Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER}) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category);
            for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
                ActivityInfo info = resolveInfo.activityInfo;
                if (!packages.add(info.packageName)) {
                    continue;
                }
                AppInfo app = new AppInfo();
                app.setPkg(info.packageName);
                app.setTitle(resolveInfo.loadLabel(pm).toString());
                try {
                    // If the package vanished since the query, the version stays unset and the app
                    // is still listed.
                    app.setVersion(pm.getPackageInfo(info.packageName, 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (info.getIconResource() != 0) {
                    app.setIcon(info.loadIcon(pm));
                }
                app.setBanner(info.loadBanner(pm));
                boolean hasBanner = info.getBannerResource() != 0;
                // A banner resource id is preferred and the icon id is the fallback; 0 means the
                // app has neither.
                int artResource = hasBanner ? info.getBannerResource() : info.getIconResource();
                if (artResource != 0) {
                    app.setBannerUri(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                            + info.packageName + "/" + artResource));
                }
                app.setRatioType(hasBanner ? TvContract.PreviewPrograms.ASPECT_RATIO_16_9
                        : TvContract.PreviewPrograms.ASPECT_RATIO_1_1);
                app.setFav(favList.contains(info.packageName));
                app.setType(2L);
                apps.add(app);
            }
        }
        // The list is in query order and may be empty when nothing resolves.
        return apps;
    }
}
