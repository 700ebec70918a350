/*
 * Shows the user's favourite apps in a five-column leanback grid and lets the user open, remove,
 * reorder or inspect each one. It mirrors the list to shared preferences and to a home-screen
 * channel. onCreate sizes the cards from the main frame width, builds the presenter and adapter,
 * loads the favourites, and registers a package-change receiver that reloads them while isRun is
 * true. Every change to the adapter ends in saveFavList, which rewrites the "favList" preference
 * and republishes every channel program in adapter order. Order mode is shared state:
 * onItemOrderClick starts it, onFocusSearch turns directional keys into moves of the selected
 * card, and a click or goBack ends it.
 */
package kr.co.valravex.wbsappt

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import kr.co.valravex.wbsappt.channel.MediaProgram
import kr.co.valravex.wbsappt.channel.MediaTVProvider
import kr.co.valravex.wbsappt.model.AppInfo
import kr.co.valravex.wbsappt.presenter.CardPresenter
import kr.co.valravex.wbsappt.presenter.CustomVerticalGridPresenter
import kr.co.valravex.wbsappt.utils.JKToastHelper
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil
import kr.co.valravex.wbsappt.view.AppVerticalGridView

class FavGridFragment : GridFragment(), CardPresenter.OnItemPopupClick, AppVerticalGridView.OnFocusSearch {
    private var mAdapter: ArrayObjectAdapter? = null
    private var mIsOrderMode = false
    /**
     * Set true in onCreate and false in onDestroy, so the receiver only reloads the list between
     * those two calls.
     */
    private var isRun = false
    /**
     * Fires when any package is added or removed, so an uninstalled app drops out of the grid on
     * the next setList.
     */
    private val packageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isRun) {
                setList()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRun = true
        try {
            // requireActivity can throw an exception if the fragment isn't attached to an activity
            val activity = requireActivity()
            val w = MainActivity.mainFrameWidth(activity)
            // A sixth of the width is reserved and the rest is split across the columns; for
            // example, w = 1920 gives (1920 - 320) / 5 = 320 per card, and ch = 320 / 313 * 176 ≈
            // 179.9, which truncates to 179.
            val cw = (w - w / 6).toFloat() / NUM_COLUMNS
            val ch = (cw / CARD_WIDTH * CARD_HEIGHT).toInt()
            setupFragment(cw.toInt(), ch)
            setupEventListeners()
            // Must run after setupFragment because setList dereferences mAdapter with !!. Without
            // that order the exception would only be logged inside setList.
            setList()

            try {
                val filter = IntentFilter().apply {
                    addAction(Intent.ACTION_PACKAGE_ADDED)
                    addAction(Intent.ACTION_PACKAGE_REMOVED)
                    addDataScheme("package")
                }
                activity.registerReceiver(packageReceiver, filter)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // notifying host that data has been obtained
            mainFragmentAdapter.fragmentHost.notifyDataReady(mainFragmentAdapter)
        } catch (e: Exception) {
            // Any failure while setting up, including a detached fragment, closes the host
            // activity instead of leaving a half-built grid.
            activity?.finish()
        }
    }

    override fun onDestroy() {
        isRun = false
        try {
            // If registration failed in onCreate, this throws, and the catch only prints the
            // trace.
            requireActivity().unregisterReceiver(packageReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    private fun isOrderMode(): Boolean {
        return mIsOrderMode
    }

    /**
     * Resets every card to the default look and redraws the whole range so the selected and
     * unselected highlights disappear.
     */
    private fun stopOrderMode() {
        mIsOrderMode = false
        mAdapter?.let {
            for (i in 0 until it.size()) {
                val appInfo: AppInfo = it[i] as AppInfo
                appInfo.selectType = CardPresenter.CARD_SELECT_DEFAULT
            }
            it.notifyItemRangeChanged(0, it.size())
        }
    }

    /**
     * Returns true when a back press was used up by leaving order mode; otherwise the caller
     * handles back itself.
     */
    fun goBack(): Boolean {
        return if (isOrderMode()) {
            stopOrderMode()
            true
        } else {
            false
        }
    }

    /**
     * Rebuilds the grid in the saved preference order, taking the first installed app whose
     * package matches each stored name. Names with no installed match are skipped, so the
     * saveFavList call at the end prunes them from storage and the channel. A name stored twice
     * would add the same AppInfo twice.
     */
    private fun setList() {
        try {
            val list = getAppsList()
            var index: Int
            val favApps = ArrayList<AppInfo>()
            for (s in SharedPreferencesUtil.getListSharedPreference(
                requireActivity(),
                "favList"
            )) {
                // index tracks the position in the installed list, so each app visited before the
                // match gets that position as its id. Only apps up to the match are touched on
                // each pass.
                index = 0
                for (appInfo in list) {
                    appInfo.id = index
                    appInfo.type = 1L
                    if (appInfo.pkg == s) {
                        favApps.add(appInfo)
                        break
                    } else index++
                }
            }
            mAdapter!!.clear()
            mAdapter!!.addAll(0, favApps)
            saveFavList()
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    private fun setupFragment(cw: Int, ch: Int) {
        val gridPresenter = CustomVerticalGridPresenter(
            FocusHighlight.ZOOM_FACTOR_LARGE,
            false,
            this
        )
        gridPresenter.numberOfColumns = NUM_COLUMNS
        setGridPresenter(gridPresenter)
        // Each card gets the computed size, type 1L and this fragment as the handler for its popup
        // actions.
        mAdapter = ArrayObjectAdapter(
            CardPresenter(
                cw, ch,
                1L,
                this
            )
        )
        adapter = mAdapter
    }

    private fun setupEventListeners() {
        onItemViewClickedListener =
            ItemViewClickedListener()
        onItemViewSelectedListener =
            ItemViewSelectedListener()
    }

    /**
     * Removing from the adapter alone would leave the stored list and channel stale, so the full
     * save follows.
     */
    override fun onItemFavClick(appInfo: AppInfo) {
        if (mAdapter != null) {
            mAdapter!!.remove(appInfo)
            JKToastHelper.show(requireActivity(), getString(R.string.fav_removed))
            saveFavList()
        }
    }

    /**
     * CARD_SELECTED marks the item being moved and CARD_UNSELECTED marks every other item.
     * stopOrderMode resets them all to CARD_SELECT_DEFAULT.
     */
    override fun onItemOrderClick(appInfo: AppInfo) {
        if (mAdapter != null) {
            mIsOrderMode = true
            appInfo.selectType = CardPresenter.CARD_SELECTED
            for (i in 0 until mAdapter!!.size()) {
                if (mAdapter!![i] != appInfo) {
                    val p = mAdapter!![i] as AppInfo
                    p.selectType = CardPresenter.CARD_UNSELECTED
                }
            }
            mAdapter!!.notifyItemRangeChanged(0, mAdapter!!.size())
        }
    }

    private inner class ItemViewClickedListener :
        OnItemViewClickedListener {
        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?, item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?, row: Row?
        ) {
            // In order mode a click only ends the mode and never launches the app.
            if (isOrderMode()) {
                stopOrderMode()
            } else {
                if (item is AppInfo) {
                    try {
                        val activity: Activity = requireActivity()
                        val pm = activity.packageManager
                        // If the normal launch intent fails with any exception, the leanback
                        // launch intent is tried next; a second failure is only printed.
                        val intent = pm.getLaunchIntentForPackage(item.pkg ?: "")
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        try {
                            val activity: Activity = requireActivity()
                            val pm = activity.packageManager
                            val intent =
                                pm.getLeanbackLaunchIntentForPackage(item.pkg ?: "")
                            activity.startActivity(intent)
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the channel from scratch: it deletes every program on the channel stored under
     * "appChannelID", then republishes each card with weight size - i. For example, 4 cards get
     * weights 4, 3, 2, 1, so the first card has the highest weight. Cards with a null pkg are left
     * out of both the preference and the channel.
     */
    private fun saveFavList() {
        val channelId: Long =
            SharedPreferencesUtil.getLongSharedPreference(requireActivity(), "appChannelID")
        MediaTVProvider.deleteAllPrograms(requireActivity(), channelId)

        if (mAdapter != null) {
            val favList = ArrayList<String>()
            for (i in 0 until mAdapter!!.size()) {
                val appInfo: AppInfo = mAdapter!![i] as AppInfo
                if (appInfo.pkg != null) {
                    favList.add(appInfo.pkg!!)
                    saveProgram(channelId, appInfo, mAdapter!!.size() - i)
                }
            }
            SharedPreferencesUtil.putSharedPreference(requireActivity(), "favList", favList)
            // Beside GridFragment's view creation, the empty-state text is only made visible here,
            // never hidden again.
            if (mAdapter!!.size() == 0) {
                view?.findViewById<View?>(R.id.txtNoFav)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Publishes one favourite on the home-screen channel: its package as ids, its banner (or icon)
     * as poster art.
     */
    private fun saveProgram(channelId: Long, appInfo: AppInfo, weight: Int) {
        // The package name fills both of the first two constructor arguments.
        val program = MediaProgram(appInfo.pkg!!, appInfo.pkg!!, appInfo.title,
            cardImageUrl = appInfo.bannerUri?.toString(), ratio = appInfo.ratioType)
        MediaTVProvider.publishProgram(requireActivity(), program, channelId, weight)
    }

    private inner class ItemViewSelectedListener : OnItemViewSelectedListener {
        override fun onItemSelected(
            itemViewHolder: Presenter.ViewHolder?, item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?, row: Row?
        ) {
        }
    }

    /**
     * Opens the system app-details screen for the card's package.
     */
    override fun onItemSettingClick(appInfo: AppInfo) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.setData(Uri.parse("package:" + appInfo.pkg))
        startActivity(intent)
    }

    /**
     * While in order mode, every directional key is consumed for the CARD_SELECTED item. This is
     * true even when the move is blocked, so focus stays on that item.
     */
    override fun onFocusSearch(view: View, direction: Int): Boolean {
        if (!mIsOrderMode) {
            return false
        }
        if (mAdapter != null) {
            for (i in 0 until mAdapter!!.size()) {
                // Only the first card marked CARD_SELECTED is moved.
                if (mAdapter!![i] is AppInfo && (mAdapter!![i] as AppInfo).selectType
                    == CardPresenter.CARD_SELECTED
                ) {
                    swapItemsIfNeeded(i, direction)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Up and down jump a whole row by NUM_COLUMNS; left and right step by one position.
     */
    private fun swapItemsIfNeeded(position: Int, direction: Int) {
        if (canMoveInDirection(position, direction)) {
            when (direction) {
                View.FOCUS_UP -> {
                    moveApp(position, position - NUM_COLUMNS)
                }

                View.FOCUS_DOWN -> {
                    moveApp(position, position + NUM_COLUMNS)
                }

                View.FOCUS_LEFT -> {
                    moveApp(position, position - 1)
                }

                View.FOCUS_RIGHT -> {
                    moveApp(position, position + 1)
                }

                else -> {}
            }
        }
    }

    /**
     * Checks that the target position stays inside the grid. For example, with 12 items and
     * position 7 (row 1, column 2), up to 2 is allowed, down fails because 12 > 11, and left and
     * right are allowed. Position 4 cannot go right because 4 % 5 is the last column.
     */
    private fun canMoveInDirection(position: Int, direction: Int): Boolean {
        if (mAdapter == null) return false
        when (direction) {
            View.FOCUS_UP -> {
                if (position - NUM_COLUMNS < 0) {
                    return false
                }
            }

            View.FOCUS_DOWN -> {
                if (position + NUM_COLUMNS > mAdapter!!.size() - 1) {
                    return false
                }
            }

            View.FOCUS_LEFT -> {
                if (position % NUM_COLUMNS <= 0) {
                    return false
                }
            }

            View.FOCUS_RIGHT -> {
                // The second test stops a card in a partial last row from moving right past the
                // final item.
                if (!(position % NUM_COLUMNS < NUM_COLUMNS - 1) || position >= mAdapter!!.size() - 1) {
                    return false
                }
            }

            else -> return false
        }
        return true
    }

    /**
     * Every single step writes the preference and republishes the channel, so a long reorder
     * causes repeated full rewrites.
     */
    private fun moveApp(fromPosition: Int, toPosition: Int) {
        if (mAdapter != null) {
            mAdapter!!.move(fromPosition, toPosition)
        }
        saveFavList()
    }

    companion object {
        /**
         * Shared by the grid presenter, the card-width arithmetic and the move arithmetic, so all
         * three must agree on the layout.
         */
        const val NUM_COLUMNS: Int = 5
        /**
         * CARD_WIDTH and CARD_HEIGHT are used only as an aspect ratio to derive the card height
         * from the computed width.
         */
        const val CARD_WIDTH = 313
        const val CARD_HEIGHT = 176
        private const val TAG = "FavGridFragment"
    }
}
