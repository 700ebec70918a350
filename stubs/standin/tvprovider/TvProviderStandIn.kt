/*
 * Stand-in for the TV's own TV provider (authority android.media.tv), which these machines lack.
 * It keeps the rows it is given (channels, preview programs) in memory, table by table, and
 * answers query, insert and delete from them by table or by row id; a channel logo is kept as a
 * file. The README's start and the tests register it with Robolectric.
 */
package standin.tvprovider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.BaseColumns
import java.io.File

class TvProviderStandIn : ContentProvider() {
    private val tables = HashMap<String, MutableList<ContentValues>>()
    private var nextId = 1L

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    /** The rows of the Uri's table, or the one row whose id the Uri ends with. */
    private fun rows(uri: Uri): List<ContentValues> {
        val rows = tables[uri.pathSegments[0]].orEmpty()
        val id = uri.pathSegments.getOrNull(1)?.toLong() ?: return rows
        return rows.filter { it.getAsLong(BaseColumns._ID) == id }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val rows = rows(uri)
        val columns = projection ?: rows.flatMap { it.keySet() }.distinct().toTypedArray()
        val cursor = MatrixCursor(columns)
        rows.forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        row.put(BaseColumns._ID, nextId++)
        tables.getOrPut(uri.pathSegments[0]) { ArrayList() }.add(row)
        return ContentUris.withAppendedId(uri, row.getAsLong(BaseColumns._ID))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val rows = rows(uri)
        tables[uri.pathSegments[0]]?.removeAll(rows)
        return rows.size
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    /** A channel's logo, content://android.media.tv/channel/ID/logo. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(context!!.cacheDir, "channel_${uri.pathSegments[1]}_logo.png")
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }
}
