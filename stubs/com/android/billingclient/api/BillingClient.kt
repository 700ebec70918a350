/*
 * Stand-in for Google Play's billing library (com.android.billingclient.api), which only talks to
 * the Play Store app's billing service that these machines lack. It has only the members that
 * MainActivity calls. It connects at once, holds the store's small catalogue and answers every
 * purchase flow unpaid (no purchase). Only test code sets `paid`; then a purchase comes back as
 * PURCHASED with a token, and consuming that token answers OK.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int)

class SkuDetails(val sku: String, val description: String, val price: String)

class Purchase(val purchaseToken: String, val purchaseState: Int) {
    object PurchaseState {
        const val PURCHASED = 1
    }
}

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skusList: List<String> = emptyList()
        private var skuType = BillingClient.SkuType.INAPP
        fun setSkusList(skusList: List<String>) = apply { this.skusList = ArrayList(skusList) }
        fun setType(type: String) = apply { skuType = type }
        fun build() = SkuDetailsParams(skusList, skuType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken: String? = null
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = ConsumeParams(purchaseToken!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder(context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * This does nothing here, while the library's build() throws if this call was never made.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    /** Tokens of purchases made and not yet consumed. */
    private val owned = HashSet<String>()

    fun startConnection(listener: BillingClientStateListener) {
        // This answers OK at once on the caller's thread. The library connects to the Play Store's
        // service asynchronously.
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        // The answer comes at once from the fixed catalogue, and the sku type is ignored. The
        // library asks Google Play asynchronously.
        val found = CATALOGUE.filter { it.sku in params.skusList }.toMutableList()
        listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), found)
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // No purchase screen is shown and the activity is ignored. The library opens Google Play's
        // purchase dialog.
        if (!paid) {
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        } else {
            val token = "${params.skuDetails.sku}-${System.nanoTime()}"
            owned.add(token)
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK),
                mutableListOf(Purchase(token, Purchase.PurchaseState.PURCHASED)))
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val code = if (owned.remove(params.purchaseToken)) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        listener.onConsumeResponse(BillingResult(code), params.purchaseToken)
    }

    companion object {
        /** False: the store answers unpaid. Only test code sets it. */
        @JvmStatic
        var paid = false

        private val CATALOGUE = listOf(
            SkuDetails("wbstv_cafe01", "A cup of coffee", "$0.99"),
            SkuDetails("wbstv_cafe02", "Two cups of coffee", "$1.99"),
            SkuDetails("wbstv_cafe03", "A coffee and cake", "$4.99"),
            SkuDetails("wbstv_cafe04", "Coffee for the team", "$9.99"),
            SkuDetails("wbstv_cafe05", "A bag of beans", "$19.99"),
            SkuDetails("wbstv_cafe06", "A coffee machine", "$49.99"),
        )

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
