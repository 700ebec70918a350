/*
 * Holds one file or folder entry; extension and subFiles default to empty and zero.
 */
package kr.co.valravex.wbsappt.model

import kr.co.valravex.wbsappt.common.FileType

data class FileModel(
    val path: String,
    val fileType: FileType,
    val name: String,
    val sizeInMB: Double,
    val extension: String = "",
    val subFiles: Int = 0,
)
