/*
 * Supplies the vertical grid for the apps screen. It inflates its own layout, which holds an
 * AppVerticalGridView, passes that view the focus-search callback, and adds a fixed top padding
 * after the base setup. setColumnWidthZero must be called before a grid holder is created for the
 * zero column width to apply.
 */
package kr.co.valravex.wbsappt.presenter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView
import kr.co.valravex.wbsappt.R
import kr.co.valravex.wbsappt.utils.Utils
import kr.co.valravex.wbsappt.view.AppVerticalGridView

class CustomVerticalGridPresenter(
    focusZoomFactor: Int,
    useFocusDimmer: Boolean,
    private val onFocusSearch: AppVerticalGridView.OnFocusSearch? = null
) : VerticalGridPresenter(focusZoomFactor, useFocusDimmer) {

    override fun initializeGridViewHolder(vh: VerticalGridPresenter.ViewHolder) {
        super.initializeGridViewHolder(vh)
        val gridView: VerticalGridView = vh.gridView
        // 120dp is converted to pixels for the current density, e.g. 240px at density 2; the other
        // three paddings are kept.
        val topPadding = Utils.convertDpToPixel(120f, gridView.context).toInt()

        gridView.setPadding(gridView.paddingLeft, topPadding, gridView.paddingRight, gridView.paddingBottom)
    }

    var mIsColumnWidthZero = false

    override fun createGridViewHolder(parent: ViewGroup): VerticalGridPresenter.ViewHolder {
        val vh = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_vertical_grid, parent, false)
        val gridView: AppVerticalGridView = vh.findViewById(R.id.view_apps_grid)
        gridView.setOnFocusSearch(onFocusSearch)

        // The flag is read only here, so grids created before setColumnWidthZero keep their
        // layout's column width.
        if (mIsColumnWidthZero) {
            gridView.setColumnWidth(0)
        }

        return VerticalGridPresenter.ViewHolder(gridView)
    }

    fun setColumnWidthZero() {
        mIsColumnWidthZero = true
    }

}
