/*
 * Builds the page that lists every launchable app and reacts to clicks and long-press menu picks
 * on its cards. onCreate sizes the cards, fills an ArrayObjectAdapter from
 * GridFragment.getAppsList and sets a click listener that launches the clicked package. The card
 * presenter calls back into this fragment through CardPresenter.OnItemPopupClick. The "favList"
 * preference is the state this page shares with the favourites page, and onItemFavClick rewrites
 * it. Any exception during setup finishes the host activity.
 */
package kr.co.valravex.wbsappt

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.OnItemViewClickedListener

import kr.co.valravex.wbsappt.model.AppInfo
import kr.co.valravex.wbsappt.presenter.CardPresenter
import kr.co.valravex.wbsappt.presenter.CustomVerticalGridPresenter
import kr.co.valravex.wbsappt.utils.JKToastHelper
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil

/**
 * Every app the TV can launch. A click opens the app; the long-press menu adds it to or removes
 * it from "favList", or opens its details screen.
 */
class AppsGridFragment : GridFragment(), CardPresenter.OnItemPopupClick {
    private var mAdapter: ArrayObjectAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val w = MainActivity.mainFrameWidth(requireActivity())
            // The same card size as FavGridFragment's.
            val cw = (w - w / 6).toFloat() / FavGridFragment.NUM_COLUMNS
            // The height scales the width by CARD_HEIGHT/CARD_WIDTH, so the card keeps that aspect
            // ratio, truncated to whole pixels; with w = 1920 the grid gets 1920 - 320 = 1600 px,
            // split over NUM_COLUMNS.
            val ch = (cw / FavGridFragment.CARD_WIDTH * FavGridFragment.CARD_HEIGHT).toInt()
            val gridPresenter = CustomVerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE, false)
            gridPresenter.numberOfColumns = FavGridFragment.NUM_COLUMNS
            setGridPresenter(gridPresenter)
            // 2L is the same type that getAppsList stamps on each AppInfo.
            mAdapter = ArrayObjectAdapter(CardPresenter(cw.toInt(), ch, 2L, this))
            mAdapter!!.addAll(0, getAppsList())
            // This goes through GridFragment.setAdapter; no view exists yet in onCreate, so the
            // adapter is only stored and onViewCreated binds it.
            adapter = mAdapter
            onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
                if (item is AppInfo) {
                    val pm = requireActivity().packageManager
                    // A null package becomes "", which the package manager resolves to no launch
                    // intent.
                    val pkg = item.pkg ?: ""
                    try {
                        // The ordinary launcher intent is tried first, then the leanback one; any
                        // exception from starting is printed and the click is otherwise dropped.
                        startActivity(pm.getLaunchIntentForPackage(pkg) ?: pm.getLeanbackLaunchIntentForPackage(pkg))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // notifying host that data has been obtained
            mainFragmentAdapter.fragmentHost.notifyDataReady(mainFragmentAdapter)
        } catch (e: Exception) {
            // Any setup failure closes the host; the safe call avoids a second throw when the
            // fragment is detached.
            activity?.finish()
        }
    }

    override fun onItemFavClick(appInfo: AppInfo) {
        val activity = requireActivity()
        // This is copied into a mutable ArrayList so it can be edited, because the stored list is
        // read as a List.
        val favList = ArrayList(SharedPreferencesUtil.getListSharedPreference(activity, "favList"))
        // remove returns true when the package was present, so a present package stops being a
        // favourite and an absent one becomes one; toggling "b" against ["a"] gives isFav = true.
        appInfo.isFav = !favList.remove(appInfo.pkg)
        if (appInfo.isFav) {
            // A new favourite is appended, so it takes the last place in the saved order.
            favList.add(appInfo.pkg!!)
        }
        SharedPreferencesUtil.putSharedPreference(activity, "favList", favList)
        // Only this card is redrawn, so its favourite badge follows isFav.
        mAdapter?.let { it.notifyItemRangeChanged(it.indexOf(appInfo), 1) }
        JKToastHelper.show(activity, getString(if (appInfo.isFav) R.string.fav_added else R.string.fav_removed))
    }

    /**
     * Reordering has no meaning on this page, so the menu pick does nothing.
     */
    override fun onItemOrderClick(appInfo: AppInfo) {}

    override fun onItemSettingClick(appInfo: AppInfo) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The "package:" URI names the app whose system details screen opens.
        intent.setData(Uri.parse("package:" + appInfo.pkg))
        startActivity(intent)
    }
}
