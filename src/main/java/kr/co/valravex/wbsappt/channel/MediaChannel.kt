/*
 * Holds one channel's display name, optional program list, channel id and description.
 */
package kr.co.valravex.wbsappt.channel

data class MediaChannel (
        val name: String,
        val programs: ArrayList<MediaProgram>? = null,
        val mediaChannelId: String = "kr.co.valravex.wbsappt.apps",
        var description: String = "WBSApps")
