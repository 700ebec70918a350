/*
 * Replacement for the members of androidx.tvprovider.media.tv that MediaTVProvider calls, which no
 * registry here serves. It does the work on the framework's android.media.tv.TvContract: the
 * builders give the ContentValues of the columns they set, fromCursor reads a row back.
 */
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.graphics.Bitmap
import android.media.tv.TvContract
import android.net.Uri
import android.provider.BaseColumns
import android.util.Log

object TvContractCompat {
    object Channels {
        const val _ID = BaseColumns._ID
        const val COLUMN_INPUT_ID = TvContract.Channels.COLUMN_INPUT_ID
        const val COLUMN_BROWSABLE = TvContract.Channels.COLUMN_BROWSABLE
        const val TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW
        @JvmField
        val CONTENT_URI: Uri = TvContract.Channels.CONTENT_URI
    }

    object PreviewPrograms {
        @JvmField
        val CONTENT_URI: Uri = TvContract.PreviewPrograms.CONTENT_URI
    }

    object PreviewProgramColumns {
        /** The program type for a game (the framework's TvContract has none). */
        const val TYPE_GAME = 12
    }

    @JvmStatic
    fun buildPreviewProgramUri(previewProgramId: Long): Uri = TvContract.buildPreviewProgramUri(previewProgramId)
}

/** The columns of one row of the TV provider. */
open class TvRow internal constructor(internal val values: ContentValues) {
    val id: Long
        get() = values.getAsLong(BaseColumns._ID) ?: -1L

    fun toContentValues(): ContentValues = ContentValues(values)

    internal companion object {
        // This copies every column of the cursor's row, each as a string unless it is a blob. The
        // library's fromCursor reads only the columns it knows, with their types.
        fun read(cursor: Cursor) = ContentValues().also { DatabaseUtils.cursorRowToContentValues(cursor, it) }
    }
}

class Channel private constructor(values: ContentValues) : TvRow(values) {
    val inputId: String?
        get() = values.getAsString(TvContract.Channels.COLUMN_INPUT_ID)

    class Builder {
        private val values = ContentValues()
        fun setType(type: String) = apply { values.put(TvContract.Channels.COLUMN_TYPE, type) }
        fun setDisplayName(displayName: String) = apply { values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName) }
        fun setDescription(description: String) = apply { values.put(TvContract.Channels.COLUMN_DESCRIPTION, description) }
        fun setAppLinkIntentUri(uri: Uri) = apply { values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri.toString()) }
        fun setInputId(inputId: String) = apply { values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId) }
        fun build() = Channel(values)
    }

    companion object {
        @JvmStatic
        fun fromCursor(cursor: Cursor) = Channel(read(cursor))
    }
}

class Program private constructor(values: ContentValues) : TvRow(values) {
    companion object {
        @JvmStatic
        fun fromCursor(cursor: Cursor) = Program(read(cursor))
    }
}

class PreviewProgram private constructor(values: ContentValues) : TvRow(values) {
    class Builder {
        private val values = ContentValues()
        fun setChannelId(channelId: Long) = apply { values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId) }
        fun setTitle(title: String?) = apply { values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title) }
        fun setPosterArtUri(uri: Uri?) = apply { values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri?.toString()) }
        fun setPosterArtAspectRatio(ratio: Int) = apply { values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio) }
        fun setIntentUri(uri: Uri) = apply { values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri.toString()) }
        fun setInternalProviderId(id: String) = apply { values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id) }
        fun setContentId(contentId: String) = apply { values.put(TvContract.PreviewPrograms.COLUMN_CONTENT_ID, contentId) }
        fun setWeight(weight: Int) = apply { values.put(TvContract.PreviewPrograms.COLUMN_WEIGHT, weight) }
        fun setType(type: Int) = apply { values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type) }
        fun build() = PreviewProgram(values)
    }
}

object ChannelLogoUtils {
    /**
     * Writes the logo as a PNG to the channel's logo Uri; false when that fails.
     */
    @JvmStatic
    fun storeChannelLogo(context: Context, channelId: Long, logo: Bitmap): Boolean {
        try {
            context.contentResolver.openOutputStream(TvContract.buildChannelLogoUri(channelId))!!.use {
                return logo.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: Exception) {
            Log.e("ChannelLogoUtils", "Failed to store the logo of channel $channelId", e)
            return false
        }
    }
}
