/*
 * Payment item filled by Gson from id, name and price keys, all kept as strings.
 */
package kr.co.valravex.wbsappt.model

import com.google.gson.annotations.SerializedName

data class PayItem (
    @SerializedName("id") var id: String = "0",
    @SerializedName("name") var name: String = "",
    @SerializedName("price") var price: String = ""
)
