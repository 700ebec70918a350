package kr.co.valravex.wbsappt.model

import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * type defaults to 2L, the same value as MainFragment.HEADER_APPS, the app list header id.
 */
data class AppInfo (
    var id: Int = 0, // DB 순번
    var type: Long = 2L,
    var title: String? = null, // 앱 이름
    var icon: Drawable? = null, // 앱 아이콘
    var version: String? = null, // 앱 버전
    var pkg: String? = null, // 패키지명
    var banner: Drawable? = null, // 앱 배너
    var isFav: Boolean = false, // 즐겨찾기 여부
    var bannerUri: Uri? = null, // 배너 관련 파일 uri
    var ratioType: Int = 0, // 비율 타입
    var selectType: Int = 0 // 고른 영상 인덱스
)
