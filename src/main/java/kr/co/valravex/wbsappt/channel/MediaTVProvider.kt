/*
 * Publishes the app's channel and its preview programs to the Android TV home screen through the
 * TvContract content provider. createChannel finds or inserts a preview channel and returns its
 * row id, with 0 meaning none; that id is then passed to publishProgram and deleteAllPrograms.
 * publishProgram inserts one preview program and stores the new row id back into the MediaProgram,
 * which deleteProgram accepts. Every public method except writeChannelLogo catches and prints its
 * own exceptions instead of throwing.
 */
package kr.co.valravex.wbsappt.channel

import android.content.ContentUris
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.tvprovider.media.tv.Channel
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.Program
import androidx.tvprovider.media.tv.TvContractCompat
import kr.co.valravex.wbsappt.R

// Utility for preview channels and programs.
object MediaTVProvider {

    private const val TAG = "MediaTVProvider"

    // The URI for the preview programs.
    private val PREVIEW_PROGRAMS_CONTENT_URI = Uri.parse("content://android.media.tv/preview_program")

    // The scheme part of the URI for the preview program intent.
    private const val SCHEME = "wbsapps"

    // The host name of the URI for the preview program intent.
    private const val APPS_LAUNCH_HOST = "kr.co.valravex"

    // The path part of the start app URI for the preview program intent.
    private const val START_APP_ACTION_PATH = "startApp"

    /**
     * Path for a single program's link; publishProgram appends the program's id to it.
     */
    private const val PLAY_MEDIA_ACTION_PATH = "startAction"

    /**
     * Only these three columns are fetched when searching for an existing channel.
     */
    private val CHANNELS_PROJECTION = arrayOf(TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_INPUT_ID,
            TvContractCompat.Channels.COLUMN_BROWSABLE
            )

    fun createChannel(context: Context, mediaChannel: MediaChannel): Long {
        // Don't add the same channel again
        try {
            // Preview channels need Android O or later; older versions get 0, the same value as
            // failure.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                return 0

            val cursor = context.contentResolver.query(
                    TvContractCompat.Channels.CONTENT_URI,
                    CHANNELS_PROJECTION, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val channel = Channel.fromCursor(cursor)
                    val mediaChannelId = mediaChannel.mediaChannelId
                    // A channel is matched by its input id against mediaChannelId, so calling
                    // again returns the existing row instead of adding a duplicate.
                    if (mediaChannelId == channel.inputId) {
                        cursor.close()
                        return channel.id
                    }
                } while (cursor.moveToNext())
            }
            cursor?.close()

            val appLinkIntentUri = Uri.parse("$SCHEME://$APPS_LAUNCH_HOST/$START_APP_ACTION_PATH")

            val builder = Channel.Builder()
                    .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                    .setDisplayName(mediaChannel.name)
                    .setDescription(mediaChannel.description)
                    .setAppLinkIntentUri(appLinkIntentUri)
                    .setInputId(mediaChannel.mediaChannelId)

            val uri = context.contentResolver.insert(TvContractCompat.Channels.CONTENT_URI,
                    builder.build().toContentValues())
            // A null or empty URI means the insert failed; control then falls through to return 0.
            if (null == uri || uri == Uri.EMPTY) {
                Log.e(TAG, "addChannel Insert channel failed")
            } else {
                // The new channel's id is the last path segment of the returned URI.
                val channelId = ContentUris.parseId(uri)
                writeChannelLogo(context, channelId, R.drawable.ic_channel)
                return channelId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 0 is also returned when an exception is caught above.
        return 0
    }

    fun deleteProgram(context: Context, programId: Long) {
        try {
            val uri = TvContractCompat.buildPreviewProgramUri(programId)
            // delete returns the number of rows removed, so a value below 1 means no program had
            // this id.
            if (context.contentResolver.delete(uri, null, null) < 1) {
                Log.e(TAG, "Delete program failed")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun deleteAllPrograms(context: Context, channelId: Long) {
        // 0 is what createChannel returns when no channel exists, so there is nothing to clear.
        if (channelId == 0L) return
        try {
            // The query has no selection, so ids of every preview program the resolver returns are
            // collected, not only those of channelId.
            val cursor = context.contentResolver.query(
                    TvContractCompat.PreviewPrograms.CONTENT_URI, null, null, null, null)
            val programIds = ArrayList<Long>()
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val program = Program.fromCursor(cursor)
                    programIds.add(program.id)
                } while (cursor.moveToNext())
            }
            cursor?.close()

            // Deletion runs after the cursor is closed; each failure is logged by deleteProgram
            // and the loop goes on.
            for (id in programIds) {
                deleteProgram(context, id)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun writeChannelLogo(context: Context, channelId: Long, drawableId: Int) {
        // The drawable is decoded to a bitmap and stored as the channel's logo; errors are not
        // caught here.
        ChannelLogoUtils.storeChannelLogo(context, channelId,
                BitmapFactory.decodeResource(context.resources, drawableId))
    }

    fun publishProgram(context: Context, mediaProgram: MediaProgram, channelId: Long, weight: Int) {

        try {
            val mediaProgramId = mediaProgram.mediaProgramId
            val appLinkIntentUri = Uri.parse("$SCHEME://$APPS_LAUNCH_HOST/$PLAY_MEDIA_ACTION_PATH/$mediaProgramId")

            val builder = PreviewProgram.Builder()
                    .setChannelId(channelId)
                    .setTitle(mediaProgram.title)
                    .setPosterArtUri(mediaProgram.cardImageUrl?.let { Uri.parse(it) })
                    .setPosterArtAspectRatio(mediaProgram.ratio)
                    .setIntentUri(appLinkIntentUri)
                    .setInternalProviderId(mediaProgram.mediaProgramId)
                    .setContentId(mediaProgram.contentId)
                    .setWeight(weight)
                    .setType(TvContractCompat.PreviewProgramColumns.TYPE_GAME)

            val values = builder.build().toContentValues()
            val uri = context.contentResolver.insert(PREVIEW_PROGRAMS_CONTENT_URI, values)
            if (null == uri || uri == Uri.EMPTY) {
                Log.e(TAG, "Insert program failed")
                return
            }
            // The provider's row id is kept on the MediaProgram so it can later be passed to
            // deleteProgram.
            mediaProgram.programId = ContentUris.parseId(uri)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
