/*
 * Drives MainActivity through the helpers inherited from PanelTest and checks where the panel
 * opens. With no favourites it opens on the all-apps grid, and once a favourite is stored it opens
 * on favourites. An activity created from saved state finishes and relaunches itself.
 */
package kr.co.valravex.wbsappt

import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.PageRow
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : PanelTest() {
    @Test
    fun opensAllAppsWithoutFavouritesElseFavourites() {
        val first = start()
        val rows = first.main().adapter
        assertEquals(listOf("Favourites", "All apps", "Settings"), (0 until rows.size()).map { (rows[it] as PageRow).headerItem.name })
        assertTrue(first.page() is AppsGridFragment)
        // The panel is 80% of the 1920 px wide screen.
        assertEquals(1536, first.findViewById<android.view.View>(R.id.main_frame).layoutParams.width)

        installApp("com.example.movies", "Movies")
        // The favourite is written before the second start(), so that start reads a non-empty
        // favList and opens on FavGridFragment.
        SharedPreferencesUtil.putSharedPreference(app, "favList", listOf("com.example.movies"))
        assertTrue(start().page() is FavGridFragment)
    }

    @Test
    fun restoredInstanceClosesAndStartsAFreshOne() {
        // Passing a Bundle to create() makes the activity see saved state, and that is what
        // triggers the finish and relaunch checked below.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create(Bundle()).get()
        assertTrue(activity.isFinishing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP, next.flags)
    }
}
