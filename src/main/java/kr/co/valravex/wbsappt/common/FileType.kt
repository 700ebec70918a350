package kr.co.valravex.wbsappt.common

import java.io.File

enum class FileType {
    FILE,
    FOLDER;

    companion object{
        /**
         * 파일의 종류 (파일, 폴더) 가져오기
         * @param file 파일 객체
         * @return [FileType] {File: 파일, Folder: 폴더}
         * */
        fun getFileType(file: File): FileType {
            // Anything that is not a directory counts as FILE, including a path that does not
            // exist.
            return if(file.isDirectory) {
                FOLDER
            } else {
                FILE
            }
        }
    }
}
