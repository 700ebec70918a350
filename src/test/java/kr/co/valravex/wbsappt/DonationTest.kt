/*
 * Checks the donation flow. A card on MainActivity starts PayActivity for a result with request
 * code 99. PayActivity lists the products and returns the picked product's "pay_id". MainActivity
 * then shows a thank-you toast only when BillingClient.paid is set.
 */
package kr.co.valravex.wbsappt

import android.app.Activity
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DonationTest : PanelTest() {
    @After
    fun storeUnpaid() {
        // paid is static, so it is reset after each test to keep one test from leaking into the
        // next.
        BillingClient.paid = false
    }

    /** Opens the donate item, picks the second product and hands its id back to MainActivity. */
    private fun donate(): List<String> {
        val activity = start()
        // This opens the third header's page and clicks its fourth card.
        activity.open(2)
        activity.click(3)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(99, request.requestCode)
        assertEquals(PayActivity::class.java.name, request.intent.component!!.className)

        // PayActivity is built from the very intent that was requested, and the idle lets its
        // product grid fill.
        val pay = Robolectric.buildActivity(PayActivity::class.java, request.intent).setup().get()
        idle()
        val cards = cards(pay.findViewById(R.id.view_apps_grid))
        // Each product is read as "title subtitle", for example "A cup of coffee $0.99".
        val products = cards.map {
            it.findViewById<TextView>(R.id.mainTitle).text.toString() + " " + it.findViewById<TextView>(R.id.subTitle).text
        }
        cards[1].performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        assertEquals("wbstv_cafe02", shadowOf(pay).resultIntent.getStringExtra("pay_id"))
        // The result is handed back to MainActivity by hand, because the two activities were built
        // separately.
        shadowOf(activity).receiveResult(request.intent, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        idle()
        return products
    }

    @Test
    fun donateListsTheProductsAndTheUnpaidStoreConsumesNothing() {
        val products = donate()
        assertEquals(6, products.size)
        assertEquals("A cup of coffee $0.99", products[0])
        // With the store unpaid, nothing is consumed and no toast appears.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun aCompletedPurchaseIsConsumedAndThanked() {
        BillingClient.paid = true
        donate()
        assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast())
    }
}
