/*
 * Checks the settings page. Its first three cards switch "is_main_max", "is_always_apps" and
 * "is_title_position". Each click flips a value and stores it, and the switches show the stored
 * values again after the page is reopened. The main-max setting resizes R.id.main_frame at once,
 * while the other two take effect only on the next start.
 */
package kr.co.valravex.wbsappt

import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.leanback.widget.BaseCardView
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : PanelTest() {
    /**
     * The switches of the first three cards, read in card order.
     */
    private fun MainActivity.switches() = cards().take(3).map { it.findViewById<Switch>(R.id.checkRow).isChecked }

    /**
     * Each stored value defaults to false when its key is missing.
     */
    private fun stored() = listOf("is_main_max", "is_always_apps", "is_title_position")
        .map { SharedPreferencesUtil.getBooleanSharedPreference(app, it, false) }

    @Test
    fun switchesFlipAreStoredAndShownAgain() {
        val activity = start()
        activity.open(2)
        assertEquals(listOf(false, false, false), activity.switches())
        activity.click(0)
        // With main max on, main_frame fills its parent's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById<View>(R.id.main_frame).layoutParams.width)
        activity.click(2)
        assertEquals(listOf(true, false, true), stored())
        assertEquals(listOf(true, false, true), activity.switches())

        activity.open(1)
        activity.open(2)
        assertEquals(listOf(true, false, true), activity.switches())
        activity.click(0)
        // Clicking the first card again turns main max off and leaves the other two values alone.
        assertEquals(listOf(false, false, true), stored())
        assertEquals(1536, activity.findViewById<View>(R.id.main_frame).layoutParams.width)
    }

    @Test
    fun alwaysAppsAndTitleOverTheImageTakeEffectOnTheNextStart() {
        installApp("com.example.music", "Music")
        SharedPreferencesUtil.putSharedPreference(app, "favList", listOf("com.example.music"))
        val activity = start()
        // Before the change, the title sits under the image.
        assertEquals(BaseCardView.CARD_TYPE_INFO_UNDER, (activity.cards()[0] as BaseCardView).cardType)
        activity.open(2)
        activity.click(1)
        activity.click(2)

        val next = start()
        // With always-apps on, the next start opens the all-apps page instead of the favourites
        // page.
        assertTrue(next.page() is AppsGridFragment)
        // With the title setting on, the title is drawn over the image.
        assertTrue(next.cards().all { (it as BaseCardView).cardType == BaseCardView.CARD_TYPE_INFO_OVER })
    }
}
