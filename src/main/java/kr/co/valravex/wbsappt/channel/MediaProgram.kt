/*
 * Describes one media item and carries it between Android components as a Parcelable.
 * writeToParcel and Creator.createFromParcel must handle the twelve fields in the same order.
 * programId is mutable so it can take the row id assigned when the item is published as a preview
 * program.
 */
package kr.co.valravex.wbsappt.channel

import android.os.Parcel
import android.os.Parcelable

data class MediaProgram (
        var mediaProgramId: String,
        var contentId: String,
        var title: String? = null,
        var description: String? = null,
        var bgImageUrl: String? = null,
        var cardImageUrl: String? = null,
        var mediaUrl: String = "",
        var previewMediaUrl: String = "",
        var category: String? = null,
        var programId: Long = 0,
        var ratio: Int = 0,
        val viewCount: Int = 0
    ): Parcelable {

    // Parcelable implementation.
    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    /**
     * Any field added or moved here must change at the same position in createFromParcel, or every
     * later value is read into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mediaProgramId)
        parcel.writeString(contentId)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(bgImageUrl)
        parcel.writeString(cardImageUrl)
        parcel.writeString(mediaUrl)
        parcel.writeString(previewMediaUrl)
        parcel.writeString(category)
        parcel.writeLong(programId)
        parcel.writeInt(ratio)
        parcel.writeInt(viewCount)
    }

    companion object {

        /**
         * Android looks up this static CREATOR field by name to rebuild the object from a parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MediaProgram> = Creator()
    }

    class Creator : Parcelable.Creator<MediaProgram> {

        override fun createFromParcel(source: Parcel): MediaProgram {
            // The !! on the four non-null String fields holds because writeToParcel always writes
            // them from non-null properties.
            return MediaProgram(source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    source.readLong(),
                    source.readInt(),
                    source.readInt())
        }

        override fun newArray(size: Int): Array<MediaProgram?> {
            return arrayOfNulls(size)
        }
    }
}
