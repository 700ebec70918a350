package kr.co.valravex.wbsappt.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.leanback.widget.VerticalGridView

/**
 * A VerticalGridView whose focus search can be taken over: when the listener consumes a
 * direction, focus stays on the focused card.
 */
class AppVerticalGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VerticalGridView(context, attrs, defStyle) {

    interface OnFocusSearch {
        fun onFocusSearch(view: View, direction: Int): Boolean
    }

    private var mOnFocusSearch: OnFocusSearch? = null

    fun setOnFocusSearch(onFocusSearch: OnFocusSearch?) {
        mOnFocusSearch = onFocusSearch
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        if (focused != null && mOnFocusSearch?.onFocusSearch(focused, direction) == true) {
            return focused
        }
        return super.focusSearch(focused, direction)
    }
}
