/*
 * Builds a one-column settings grid whose cards are three on/off options backed by
 * shared-preference booleans, plus a fourth card that opens a payment screen. In onCreate, the
 * presenter and adapter are set up first, then the listeners, then the list, and finally the host
 * is told that the data is ready. A click flips the card's isCheck flag, stores it under the
 * matching key and redraws the affected cards. The id 99 card stores MainActivity's SKU list as
 * JSON under "payList", which PayGridFragment reads, and starts PayActivity for a result.
 */
package kr.co.valravex.wbsappt

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.google.gson.Gson

import kr.co.valravex.wbsappt.model.SettingItem
import kr.co.valravex.wbsappt.presenter.CustomVerticalGridPresenter
import kr.co.valravex.wbsappt.presenter.SettingCardPresenter
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil

class SettingGridFragment : GridFragment() {

    private var mAdapter: ArrayObjectAdapter? = null
    private var isRun = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")

        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isRun = true

        try {
            setupFragment()
            setupEventListeners()

            setList()

            // The host is told the grid is ready only after setList has filled the adapter, so it
            // never shows an empty grid as loaded.
            mainFragmentAdapter.fragmentHost.notifyDataReady(mainFragmentAdapter)
        } catch (e: Exception) {
            // A failure in any setup step closes the host activity instead of leaving a half-built
            // screen.
            activity?.finish()
        }
    }

    override fun onDestroy() {
        isRun = false
        super.onDestroy()
    }

    private fun setList() {
        try {
            // The ids 0, 1, 2 and 99 given here are the values the click listener's when branches
            // switch on.
            val settingItems = ArrayList<SettingItem>()

            val sTitle1 = activity.getString(R.string.setting_full)
            val sDesc1 = activity.getString(R.string.setting_full2)
            val isMainMax = SharedPreferencesUtil.getBooleanSharedPreference(activity, "is_main_max", false)
            settingItems.add(SettingItem(0, sTitle1, sDesc1, isMainMax))

            val sTitle2 = activity.getString(R.string.setting_tab)
            val sDesc2 = activity.getString(R.string.setting_tab2)
            val isAlwaysApps = SharedPreferencesUtil.getBooleanSharedPreference(activity, "is_always_apps", false)
            settingItems.add(SettingItem(1, sTitle2, sDesc2, isAlwaysApps))

            val sTitle3 = activity.getString(R.string.setting_title)
            val sDesc3 = activity.getString(R.string.setting_title2)
            val isTitlePosition = SharedPreferencesUtil.getBooleanSharedPreference(activity, "is_title_position", false)
            settingItems.add(SettingItem(2, sTitle3, sDesc3, isTitlePosition))

            val sTitle4 = activity.getString(R.string.setting_dona)
            val sDesc4 = activity.getString(R.string.setting_dona2)
            // This card has no stored preference, so its flag always starts false; its click is
            // handled by the else branch.
            settingItems.add(SettingItem(99, sTitle4, sDesc4, false))

            // Clearing first means a repeated call replaces the four cards instead of appending
            // duplicates.
            mAdapter!!.clear()
            mAdapter!!.addAll(0, settingItems)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    private fun setupFragment() {
        val gridPresenter = CustomVerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_XSMALL, true)
        gridPresenter.numberOfColumns = NUM_COLUMNS
        setGridPresenter(gridPresenter)

        mAdapter = ArrayObjectAdapter(SettingCardPresenter())
        adapter = mAdapter
    }

    private fun setupEventListeners() {
        setOnItemViewClickedListener(ItemViewClickedListener())
        setOnItemViewSelectedListener(ItemViewSelectedListener())
    }

    private inner class ItemViewClickedListener : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                                   rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
            if (item is SettingItem) {
                // The flag is flipped in memory before it is saved, so the stored value and the
                // card agree; for the id 99 card it is flipped but never stored.
                item.isCheck = !item.isCheck

                when (item.id) {
                    0 -> {
                        SharedPreferencesUtil.putSharedPreference(activity, "is_main_max", item.isCheck)

                        // resetWidth is called only when the host is MainActivity; another host
                        // still gets the preference saved.
                        if (activity is MainActivity) {
                            (activity as MainActivity).resetWidth()
                        }

                        // Width change affects every card, so refresh all of them
                        mAdapter?.let { it.notifyItemRangeChanged(0, it.size()) }
                    }
                    1 -> {
                        SharedPreferencesUtil.putSharedPreference(activity, "is_always_apps", item.isCheck)
                        // indexOf finds this card's position so that only this one card is
                        // redrawn.
                        mAdapter?.let { it.notifyItemRangeChanged(it.indexOf(item), 1) }
                    }
                    2 -> {
                        SharedPreferencesUtil.putSharedPreference(activity, "is_title_position", item.isCheck)
                        mAdapter?.let { it.notifyItemRangeChanged(it.indexOf(item), 1) }
                    }
                    else -> {
                        val activity = this@SettingGridFragment.activity
                        if (activity is MainActivity) {
                            // With an empty SKU list, nothing is saved and no screen opens, so the
                            // click only flips the flag.
                            val payList = activity.getSkuList()
                            if (payList.isNotEmpty()) {
                                val gson = Gson()
                                // PayGridFragment parses this JSON back into PayItem objects, so
                                // the two must stay in the same format.
                                SharedPreferencesUtil.putSharedPreference(activity, "payList", gson.toJson(payList))

                                val intent = Intent(activity, PayActivity::class.java)
                                // Request code 99 lets MainActivity's result handling recognise
                                // the "pay_id" result set by PayGridFragment.
                                activity.startActivityForResult(intent, 99)
                                // The new screen slides in from the right while the current one
                                // holds still.
                                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.hold)
                            }
                        }
                    }
                }
            }
        }
    }

    private inner class ItemViewSelectedListener : OnItemViewSelectedListener {
        override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                                    rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        }
    }

    companion object {
        private const val NUM_COLUMNS = 1
        private const val TAG = "SettingGridFragment"
    }
}
