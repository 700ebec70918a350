/*
 * Maps a browse header row to its page: the row's header id picks the favorites, app list or
 * settings grid fragment, after the shared background drawable is cleared.
 */
package kr.co.valravex.wbsappt.factory

import android.app.Fragment
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.BrowseFragment
import androidx.leanback.widget.Row
import kr.co.valravex.wbsappt.AppsGridFragment
import kr.co.valravex.wbsappt.FavGridFragment
import kr.co.valravex.wbsappt.MainFragment
import kr.co.valravex.wbsappt.SettingGridFragment

class PageRowFragmentFactory(backgroundManager: BackgroundManager) : BrowseFragment.FragmentFactory<Fragment>() {
    init {
        mBackgroundManager = backgroundManager
    }
    override fun createFragment(rowObj: Any): Fragment {
        val row = rowObj as Row
        // Clearing here means each new page starts without a leftover background image.
        mBackgroundManager!!.drawable = null
        return when (row.headerItem.id) {
            // 즐겨찾기
            MainFragment.HEADER_FAV -> FavGridFragment()
            // 앱 목록
            MainFragment.HEADER_APPS -> AppsGridFragment()
            // 설정
            MainFragment.HEADER_SETTING -> SettingGridFragment()

            else -> throw IllegalArgumentException(String.format("Invalid row %s", rowObj))
        }
    }

    companion object {
        /**
         * Held in the companion, so all factories share one manager and each new factory replaces
         * it.
         */
        private var mBackgroundManager: BackgroundManager? = null
    }
}
