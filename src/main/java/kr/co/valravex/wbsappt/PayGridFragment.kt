/*
 * Shows a single-column leanback grid of pay items read from a JSON list kept in shared
 * preferences under "payList", and hands the chosen item's id back to the calling activity.
 * onCreate builds the grid presenter and adapter and attaches the listeners; onViewCreated then
 * fills the adapter, so setList depends on mAdapter already existing. A click on a PayItem sets a
 * RESULT_OK result holding "pay_id" and finishes the host activity.
 */
package kr.co.valravex.wbsappt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.leanback.app.VerticalGridFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kr.co.valravex.wbsappt.model.PayItem
import kr.co.valravex.wbsappt.presenter.CustomVerticalGridPresenter
import kr.co.valravex.wbsappt.presenter.PayCardPresenter
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil

class PayGridFragment : VerticalGridFragment() {

    private var mAdapter: ArrayObjectAdapter? = null
    private var isRun = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isRun = true

        setupFragment()
        setupEventListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setList()
    }

    override fun onDestroy() {
        isRun = false
        super.onDestroy()
    }

    private fun setList() {
        try {
            // The empty default means that when nothing has been stored, the grid stays empty and
            // no parsing is tried.
            val sPayList = SharedPreferencesUtil.getSharedPreference(activity, "payList", "")

            if (sPayList.isNotEmpty()) {
                val gson = Gson()
                // The TypeToken keeps the generic element type, so Gson builds PayItem objects
                // rather than generic maps; a null result from Gson becomes an empty list.
                val payList = gson.fromJson<ArrayList<PayItem>>(sPayList, object : TypeToken<ArrayList<PayItem>>() {}.type) ?: ArrayList()

                // An empty stored list leaves the adapter unchanged rather than clearing it.
                if (payList.isNotEmpty()) {
                    mAdapter!!.clear()
                    mAdapter!!.addAll(0, payList)
                }
            }
        } catch (e: Exception) {
            // A parse or adapter failure closes the host activity without setting any result here.
            activity?.finish()
        }
    }

    private fun setupFragment() {
        // ZOOM_FACTOR_NONE turns off the zoom on the focused card.
        val gridPresenter = CustomVerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE, true)
        gridPresenter.numberOfColumns = NUM_COLUMNS
        setGridPresenter(gridPresenter)

        mAdapter = ArrayObjectAdapter(PayCardPresenter())
        adapter = mAdapter
    }

    private fun setupEventListeners() {
        setOnItemViewClickedListener(ItemViewClickedListener())
        setOnItemViewSelectedListener(ItemViewSelectedListener())
    }

    private inner class ItemViewClickedListener : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                                   rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
            if (item is PayItem) {
                val activity = this@PayGridFragment.activity
                if (activity != null) {
                    val intent = Intent()
                    // The caller reads the chosen item under the "pay_id" key from the result
                    // intent.
                    intent.putExtra("pay_id", item.id)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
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
    }
}
