/*
 * Holds compile-time constants shared across the app: string keys, two integer menu ids,
 * search-engine query prefixes, and start-page URLs for several video and social sites. Because
 * each one is a const val, its value is inlined wherever it is used.
 */
package com.belverio.downloader.objects

object Constant {

    const val INITIAL_MAIN_FRAGMENT = "initial_main_fragment"
    const val INITIAL_CHILD_FRAGMENT_INDEX = "intial_child_fragment_index"


    const val IMAGE_MIC="image_of_mic"
    const val IMAGE_CLEAR="image_of_clear"
    const val IMAGE_REFRESH="image_of_refresh"
    const val IMAGE_TO_SHOW="image_to_show"

    const val SELECTED_SEARCH_ENGINE_NAME="search_engine_name"
    const val HOMEPAGE="Homepage"
    const val SELECTED_HOME_PAGE="home_page"

    /**
     * The two values are distinct, so the ids can be told apart when compared against each other.
     */
    const val PREVIOUS_MENU_ID = 1001
    const val NEXT_MENU_ID=1002

    const val SELECTED_TAB_ID="selected_tab_id"

    const val GOOGLE_SEARCH="https://www.google.com/search?q="
    const val YANDEX_SEARCH="https://yandex.com/search/?text="
    const val BING_SEARCH="https://www.bing.com/search?q="
    const val AOL_SEARCH="https://search.aol.com/aol/search?q="
    const val BAIDU_SEARCH="https://www.baidu.com/s?wd="
    const val NAVER_SEARCH="https://search.naver.com/search.naver?query="
    const val YAHOO_SEARCH="https://search.yahoo.com/search?p="
    const val DUCKDUCK_SEARCH="https://duckduckgo.com/?q="

    const val DAILYMOTION_LINK="https://www.dailymotion.com/"
    const val IS_SHOW_ARE_YOU="is_show_r_u_sure"

    const val FACEBOOK_LINK="https://www.facebook.com/facebookapp/video_grid/"

    const val INSTAGRAM_LINK="https://www.instagram.com/instagram/?hl=en"

    const val SHARECHAT_LINK="https://www.sharechat.com/"


   const val VIMEO_LINK="https://vimeo.com/categories"

    const val TUMBLR_LINK="https://www.tumblr.com/"

    const val TWITTER_LINK="https://www.twitter.com/"

    const val TUBIDY_LINK="https://www.tubidy.mobi/"

    const val GOOGLE_LINK="https://www.google.com/"

    /**
     * These keys are matched by their text. Changing a value breaks lookups of anything stored
     * under the old text, while renaming a constant does not.
     */
    const val PREF_NAME="downloader_pro"
    const val SELECTED_LANGUAGE="selected_language"
    const val SELECTED_LANGUAGE_CODE="selected_language_code"


    const val SELECTED_TASK="selected_task"
    const val PAGE="page"




    const val DOWNLOAD_DATA_SIMPLE_DATA="download_data_simple_data"

    const val SONG_DATA="song_data"
    const val IS_FIRST_VIDEO="is_first_video_playing"



    // for m3u8;
    const val DOWNLOAD_M3U8_DATA="download_m3u8_data"
    const val ACTUAL_LINK="actual_link"
}
