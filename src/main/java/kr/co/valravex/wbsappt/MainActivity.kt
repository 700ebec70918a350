/*
 * Hosts the app's main screen and its in-app purchase flow. On a fresh start it registers a media
 * channel, sizes the main frame from a stored preference, and connects to Google Play Billing,
 * which fills the product list in the background. A separate screen started with request code 99
 * returns a chosen product id, which starts a purchase flow. Completed purchases arrive in
 * onPurchasesUpdated and are consumed, and a toast is shown once consumption succeeds.
 */
package kr.co.valravex.wbsappt

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kr.co.valravex.wbsappt.channel.MediaChannel
import kr.co.valravex.wbsappt.channel.MediaTVProvider
import kr.co.valravex.wbsappt.model.PayItem
import kr.co.valravex.wbsappt.utils.JKToastHelper
import kr.co.valravex.wbsappt.utils.SharedPreferencesUtil
import kr.co.valravex.wbsappt.utils.Utils

class MainActivity : FragmentActivity(), PurchasesUpdatedListener {
    companion object{
        /**
         * Share of the display width taken off the main frame when the "is_main_max" preference is
         * off.
         */
        private const val MAIN_FRAME_SIZE_PER = 0.2
        @SuppressLint("NewApi")
        fun mainFrameWidth(context: Context): Int{
            val per: Double = if(SharedPreferencesUtil.getBooleanSharedPreference(context, "is_main_max", false))
                0.0
            else
                MAIN_FRAME_SIZE_PER
            val size = Utils.getDisplaySize(context)
            return size.x - (size.x * per).toInt()
        }
    }

    /**
     * Assigned in onCreate only on a fresh start, so it stays uninitialized when onCreate takes
     * the restart path.
     */
    lateinit var mBillingClient: BillingClient
    /**
     * Stays null until the product details query succeeds, so getSkuList returns an empty list and
     * purchase requests are ignored before then.
     */
    var mSkuList: List<SkuDetails>? = null
    val mSkuIDList = arrayListOf("wbstv_cafe01", "wbstv_cafe02", "wbstv_cafe03", "wbstv_cafe04", "wbstv_cafe05", "wbstv_cafe06")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored instance is not reused: it closes itself and starts a new MainActivity with
        // clear-top, returning before any layout or billing setup runs.
        if(savedInstanceState != null){
            finish()
            val i = Intent(this, MainActivity::class.java).also{
                it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            startActivity(i)
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            val channelId = MediaTVProvider.createChannel(this@MainActivity, MediaChannel("WBSApps"))
            // A channel id of 0 is not stored.
            if(channelId != 0L)
                SharedPreferencesUtil.putSharedPreference(this@MainActivity, "appChannelID", channelId)
        }
        setContentView(R.layout.activity_main)

        // Must run after setContentView, because it looks up main_frame in the inflated layout.
        resetWidth()

        mBillingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // 구글 플레이 결제 사용 등록
        mBillingClient.startConnection(object: BillingClientStateListener{
            override fun onBillingServiceDisconnected() {}

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Product details are requested only after a successful connection, as one-time
                // in-app products for the six ids above.
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                    val params = SkuDetailsParams.newBuilder().setSkusList(mSkuIDList).setType(BillingClient.SkuType.INAPP)
                    mBillingClient.querySkuDetailsAsync(params.build(),
                        SkuDetailsResponseListener(){ billingResult: BillingResult, list: MutableList<SkuDetails>? ->
                            if(billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null)
                                mSkuList = list
                        })
                }
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

    }

    /**
     * Converts the loaded product details into PayItem objects with id, description and formatted
     * price, preserving the order of the query result.
     */
    fun getSkuList(): ArrayList<PayItem>{
        val payItems = ArrayList<PayItem>()
        mSkuList?.forEach {
            payItems.add(PayItem(it.sku, it.description, it.price))
        }
        return payItems
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code 99 carries the product chosen by the user in "pay_id"; an id that matches no
        // loaded product is ignored.
        if(requestCode == 99){
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    // 결제
                    val payId = data.getStringExtra("pay_id")
                    mSkuList?.firstOrNull { it.sku == payId }?.let {
                        doBillingFlow(it)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("InlinedApi")
    fun resetWidth(){
        val frame = findViewById<View>(R.id.main_frame)
        val lp = frame.layoutParams
        // When maximized the frame uses MATCH_PARENT instead of a pixel width; otherwise it gets
        // the computed width from mainFrameWidth.
        lp.width = if(SharedPreferencesUtil.getBooleanSharedPreference(this, "is_main_max", false))
            ViewGroup.LayoutParams.MATCH_PARENT
        else
            mainFrameWidth(this)
        frame.layoutParams = lp
    }

    @TargetApi(Build.VERSION_CODES.O)
    override fun onBackPressed() {
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                // On API 26 and above, a FavGridFragment inside MainFragment may consume the back
                // press: if its goBack returns true, the activity stays open.
                fragmentManager.fragments?.forEach{
                    if(it is MainFragment){
                        it.childFragmentManager.fragments.forEach {
                            if(it is FavGridFragment){
                                if(it.goBack())
                                    return
                            }
                        }
                    }
                }
        }catch(e:Exception){
            e.printStackTrace()
        }
        super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        // Replaces the closing animation, which also applies when onCreate finishes a restored
        // instance.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right)
    }

    /**
     * Consuming a purchase lets the same product be bought again; the thank-you toast appears only
     * after a successful consume.
     */
    private val consumeListener = ConsumeResponseListener{billingResult: BillingResult, _: String ->
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
            GlobalScope.launch(Dispatchers.Main) {
                JKToastHelper.show(this@MainActivity, getString(R.string.toast_dona))
            }
        }
    }
    private fun handlePurchase(purchase: Purchase) {
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        mBillingClient.consumeAsync(params, consumeListener)
    }
    private fun doBillingFlow(skuDetails: SkuDetails){
        mBillingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
    }

    /**
     * The response code is not checked here; each returned purchase in the PURCHASED state is
     * consumed, and purchases in any other state are left alone.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if(purchases != null){
            purchases.forEach {
                if(it.purchaseState == Purchase.PurchaseState.PURCHASED)
                    handlePurchase(it)
            }
        }
    }
}
