/*
 * Checks the all-apps page in Robolectric. Each card shows the app's banner, else its icon, else a
 * default background. The long-press favourite item toggles the package in favList, with a badge
 * and a toast. A click launches the app, and the settings item opens the system details screen for
 * that package.
 */
package kr.co.valravex.wbsappt

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import androidx.leanback.widget.ImageCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AppsTest : PanelTest() {
    /**
     * single fails when no card, or more than one card, has the title.
     */
    private fun MainActivity.card(title: String) = cards().map { it as ImageCardView }.single { it.titleText == title }

    @Test
    fun cardsShowBannerElseIconElseDefaultAndToggleTheStar() {
        installApp("com.example.movies", "Movies", banner = true)
        installApp("com.example.music", "Music")
        installApp("com.example.bare", "Bare", icon = false)
        val activity = start()
        // installApp draws banners green and icons red, so the colour shows which art the card
        // chose.
        assertEquals(Color.GREEN, (activity.card("Movies").mainImage as ColorDrawable).color)
        assertEquals(Color.RED, (activity.card("Music").mainImage as ColorDrawable).color)
        // Bare has neither an icon nor a banner, so its card falls back to the default background
        // resource.
        assertEquals(R.drawable.card_background_default, shadowOf(activity.card("Bare").mainImage).createdFromResId)

        // The index is taken once, because toggling the favourite state leaves the card in the
        // same position.
        val music = activity.cards().indexOf(activity.card("Music"))
        activity.longPress(music, R.id.menu_add_fav)
        assertEquals(listOf("com.example.music"), favList())
        assertNotNull(activity.card("Music").badgeImage)
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast())

        // The same menu item picked again removes the favourite, which empties favList.
        activity.longPress(music, R.id.menu_add_fav)
        assertEquals(emptyList<String>(), favList())
        assertNull(activity.card("Music").badgeImage)
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clickOpensTheAppAndMenuOpensItsDetails() {
        installApp("com.example.music", "Music")
        val activity = start()
        val music = activity.cards().indexOf(activity.card("Music"))
        activity.click(music)
        assertEquals("com.example.music", shadowOf(activity).nextStartedActivity.component!!.packageName)

        activity.longPress(music, R.id.menu_setting)
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:com.example.music", details.dataString)
    }
}
