/*
 * Builds the leanback browse screen with three side headers: favorites, all channels and app
 * settings. Rows are PageRows whose content fragments come from PageRowFragmentFactory, which
 * receives the BackgroundManager attached to the activity window. The entrance transition is
 * prepared during setup and started only after the rows are added, and the start page is chosen
 * from stored preferences.
 */
package kr.co.valravex.wbsappt

import android.os.Bundle
import android.os.Handler

import androidx.core.content.ContextCompat
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.BrowseFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.PageRow

import kr.co.valravex.wbsappt.factory.PageRowFragmentFactory
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil

class MainFragment: BrowseFragment() {
    companion object{
        /**
         * Header ids given to the three PageRows, in the order they are added to the rows adapter.
         */
        const val HEADER_FAV = 1L
        const val HEADER_APPS = 2L
        const val HEADER_SETTING = 3L
    }

    private var mBackgroundManager: BackgroundManager? = null
    private var mRowsAdapter: ArrayObjectAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupUi runs before loadData because prepareEntranceTransition must come before the
        // startEntranceTransition that loadData schedules.
        setupUi()
        loadData()
        mBackgroundManager = BackgroundManager.getInstance(activity)
        mBackgroundManager?.let{
            it.attach(activity.window)
            // Registers the factory so each PageRow header opens the fragment that factory builds
            // for it.
            mainFragmentRegistry.registerFragment(PageRow::class.java, PageRowFragmentFactory(it))
        }
    }

    private fun setupUi(){
        headersState = HEADERS_ENABLED
        isHeadersTransitionOnBackEnabled = false
        brandColor = ContextCompat.getColor(activity, R.color.colorPrimary)
        prepareEntranceTransition()
    }

    private fun loadData(){
        mRowsAdapter = ArrayObjectAdapter(ListRowPresenter())
        adapter = mRowsAdapter
        // Rows are added 10 ms after this call, followed by the entrance transition prepared in
        // setupUi.
        Handler().postDelayed({
            createRows()
            startEntranceTransition()
        }, 10)
    }

    private fun createRows(){
        // 기본 리스트 생성
        val header = HeaderItem(HEADER_FAV, activity.getString(R.string.header_1))
        val row = PageRow(header)
        mRowsAdapter!!.add(row)
        // 전체채널
        val header2 = HeaderItem(HEADER_APPS, activity.getString(R.string.header_2))
        val apps = PageRow(header2)
        mRowsAdapter!!.add(apps)
        // 앱 설정페이지
        val header3 = HeaderItem(HEADER_SETTING, activity.getString(R.string.header_3))
        val setting = PageRow(header3)
        mRowsAdapter!!.add(setting)
        // Opens on the all-channels row (position 1) when "is_always_apps" is set or the favorites
        // list is empty; otherwise opens on favorites (position 0).
        selectedPosition = if(SharedPreferencesUtil.getBooleanSharedPreference(activity, "is_always_apps", false) || SharedPreferencesUtil.getListSharedPreference(activity, "favList").isEmpty()) 1 else 0
    }
}
