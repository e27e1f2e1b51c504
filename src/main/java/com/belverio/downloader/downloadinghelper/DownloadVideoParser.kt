/*
 * Turns web page URLs, and the resource URLs a page loads, into DownloadVideoData results and
 * passes them to callbacks supplied by the caller. parseVideoFromWebViewUrl matches the page
 * address against a chain of host substrings and hands the page to a site helper. It uses
 * haveToSearchForVideo to track whether that helper is still working or came back empty.
 * parseVideoFromInsideUrl builds results for a few hosts directly, combines dailymotion manifests
 * with a metadata lookup, and sends anything unmatched to parseLinkForOtherFormat. That method
 * probes the server's headers on a new thread, chooses a result by content type and sends
 * playlists on to fetchRecordFromM3U8File. The page-level call clears instagramLink and the
 * resource-level call fills it, so both calls must go to the same instance.
 */
package com.belverio.downloader.downloadinghelper

import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import com.belverio.downloader.model.VideoResolution
import com.belverio.downloader.objects.ApiCaller
import java.net.URL
import java.net.URLDecoder

class DownloadVideoParser {

    private var isMasterM3U8Get = false
    /**
     * Holds the image URLs seen on an Instagram post, in arrival order. parseVideoFromInsideUrl
     * reports the entry before the newest one, and the page-level Instagram branch empties the
     * list.
     */
    private val instagramLink = ArrayList<String>()
    /**
     * Set to false while the SoundCloud or Mixcloud branch's helper runs. It returns to true only
     * when that helper's callback receives null.
     */
    private var haveToSearchForAudio = true
    /**
     * Each branch that sets this false does so before its helper starts, then stores it == null in
     * the callback. It therefore ends false after a hit and true after a miss. Branches that never
     * touch it leave the previous value in place.
     */
    var haveToSearchForVideo = true

    /**
     * The first matching host check wins, so a URL containing two listed substrings only reaches
     * the earlier branch. Most checks ignore case, but the flickr, yahoo, nicovideo and bilibili
     * host tests are case-sensitive. When the host matches but the path marker does not, nothing
     * starts, handler is never called and no later branch is tried.
     */
    fun parseVideoFromWebViewUrl(
        url: String,
        webViewTitle: String,
        handler: ((DownloadVideoData?) -> Unit)
    ) {
        if (url.contains("vimeo.com", true)) {
            haveToSearchForVideo = false
            // The helper reports through its lambda. The flag is reset there and the result, null
            // included, is forwarded unchanged.
            VimeoHelper(url).startParse {
                haveToSearchForVideo = it == null
                handler.invoke(it)
            }
        } else if (url.contains("twitter.com", true)) {
            // The flag is cleared before the /status/ test, so a non-status page on this host
            // leaves it false with no callback to reset it. Several branches below clear it before
            // their path test in the same way.
            haveToSearchForVideo = false
            if (url.contains("/status/", true)) {
                TwitterHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (
            url.contains("myspace.com/", true)) {
            haveToSearchForVideo = false
            if (url.contains("/video/", true)) {
                MySpaceHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (
            url.contains("ted.com/", true)) {
            haveToSearchForVideo = false
            if (url.contains("/talks/", true)) {
                TedDownloadHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (
            url.contains("cnet.com/", true)) {
            haveToSearchForVideo = false
            if (url.contains("/videos/", true)) {
                CnetHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (
            url.contains("edition.cnn.com/", true)) {
            haveToSearchForVideo = false
            if (url.contains("/videos/", true)) {
                CNNHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (
            url.contains("flickr.com")) {
            haveToSearchForVideo = false
            FlickrHelper(url).startParse {
                haveToSearchForVideo = it == null
                handler.invoke(it)
            }
        } else if (
            url.contains("liveleak.com", true)) {
            haveToSearchForVideo = false
            if (url.contains("/view", true)) {
                LiveLeakHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (
            url.contains("nbcnews.com", true)) {
            haveToSearchForVideo = false
            NbcNewsHelper(url).startParse {
                haveToSearchForVideo = it == null
                handler.invoke(it)
            }
        } else if (url.contains("nytimes.com/", true)) {
            haveToSearchForVideo = false
            if (url.contains("/video/", true)) {
                NYTimesHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (
            url.contains(".veoh.com", true)) {
            haveToSearchForVideo = false
            if (url.contains("/watch/", true)) {
                VeohHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if(url.contains(".indiatoday.", true)) {
            // These three branches use a startParse that returns its result instead of taking a
            // callback. They leave haveToSearchForVideo untouched and pass the value, possibly
            // null, to handler on the calling thread.
            if(url.contains("/video/", true)){
                val response = IndiaTodayHelper(url).startParse()
                handler.invoke(response)
            }
        } else if(url.contains(".timesofindia.", true)) {
            // Either path marker qualifies, but only the /videos/ test ignores case.
            if(url.contains("/videos/", true) || url.contains("/videoshow/")){
                val response = TimesOfIndiaHelper(url).startParse()
                handler.invoke(response)
            }
        } else if(url.contains("aajtak.", true)) {
            if(url.contains("/video/")){
                val response = AajTakHelper(url).startParse()
                handler.invoke(response)
            }
        } else if (url.contains("soundcloud.com", true)) {
            haveToSearchForAudio = false
            SoundCloudHelper(url).startParse {
                haveToSearchForAudio = it == null
                handler.invoke(it)
            }
        } else if (url.contains("mixcloud.com", true)) {
            haveToSearchForAudio = false
            // Routed to the same SoundCloudHelper as the branch above, with the same handling of
            // the audio flag.
            SoundCloudHelper(url).startParse {
                haveToSearchForAudio = it == null
                handler.invoke(it)
            }
        } else if (url.contains("cbsnews.com", true)) {
            haveToSearchForVideo = false
            CbsNewsHelper(url).startParse {
                haveToSearchForVideo = it == null
                handler.invoke(it)
            }
        } else if (url.contains("facebook.com", true)
            || url.contains("nicovideo.jp/")){
            // Both hosts go to FacebookVideoHelper, and only /videos/ or /watch/ paths qualify.
            // Here the flag is cleared only after the path matches.
            if (url.contains("/videos/", true) || url.contains("/watch/", true)) {
                haveToSearchForVideo = false
                FacebookVideoHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (url.contains("instagram.com", true)) {
            // Empties the images collected by parseVideoFromInsideUrl for earlier pages. This
            // happens for any instagram.com page, whether or not it is a post.
            instagramLink.clear()
            if (url.contains("/p/", true)) {
                instagramLink.clear()
                haveToSearchForVideo = false
                InstagramVideoHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    // A null video result falls back to an image lookup on a new helper instance,
                    // and handler receives that image result, null included. haveToSearchForVideo
                    // is already true at this point.
                    if (it == null) {
                        InstagramVideoHelper(url).getImage { imgData ->
                            handler.invoke(imgData)
                        }
                    } else {
                        handler.invoke(it)
                    }
                }
            }
        } else if (url.contains("video.foxnews.com/", true)) {
            if (url.contains("/v/", true)) {
                haveToSearchForVideo = false
                FoxHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (url.contains("godtube.com/", true)) {
            if (url.contains("/watch/", true)) {
                haveToSearchForVideo = false
                GodTubeHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (url.contains(".nhl.com/", true)) {
            // This branch and the pbs.org branch below both use NHLHelper. Neither clears the flag
            // first; it is only reset in the callback.
            if (url.contains("/video", true)) {
                NHLHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (url.contains("pbs.org", true)) {
            if (url.contains("/video/", true)) {
                NHLHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (url.contains("indianexpress.com/", true)) {
            if (url.contains("/videos/", true)) {
                haveToSearchForVideo = false
                // Handled by FoxHelper, the same helper as the video.foxnews.com branch above.
                FoxHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (
            url.contains("bilibili.com/")) {
            if (url.contains("/video/", true)) {
                haveToSearchForVideo = false
                BiliBliHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (url.contains("ok.ru/", true)) {
            haveToSearchForVideo = false
            OkRuHelper(url).startParse {
                haveToSearchForVideo = it == null
                handler.invoke(it)
            }
        } else if (url.contains("yahoo.com")) {
            haveToSearchForVideo = false
            // Handled by CNNHelper. This host test is case-sensitive and has no path condition, so
            // every matching page starts a parse.
            CNNHelper(url).startParse {
                haveToSearchForVideo = it == null
                handler.invoke(it)
            }
        } else if (url.contains("zdnet.com/", true)) {
            if (url.contains("/video/", true)) {
                haveToSearchForVideo = false
                CNNHelper(url).startParse {
                    haveToSearchForVideo = it == null
                    handler.invoke(it)
                }
            }
        } else if (url.contains("viddsee.com", true)) {
            if (url.contains("/video/", true)) {
                // This helper also receives the page title, and the branch neither reads nor
                // writes haveToSearchForVideo.
                ViddSeeHelper(url, webViewTitle).startParse {
                    handler.invoke(it)
                }
            }
        }
    }

    /**
     * url is a single resource request. webViewUrl is only used for page checks and for the
     * dailymotion id. Every result built in this method has null as its second callback argument;
     * only the helpers that receive handler directly can fill it. Unmatched URLs fall through to
     * parseLinkForOtherFormat, which answers asynchronously.
     */
    fun parseVideoFromInsideUrl(
        url: String,
        webViewUrl: String,
        webviewTitle: String,
        handler: ((DownloadVideoData?, M3U8VideoDetails?) -> Unit)
    ) {
        if (url.contains("https://video.fbom", true)) {
            if (url.contains("_n.mp4", true)) {
                // The size is fixed at 1280x720 rather than read from the file, and distinct()
                // leaves a one-entry list unchanged. The media URL itself goes in the slot that
                // the dailymotion branch fills with a thumbnail URL.
                val resolution = mutableListOf(
                    VideoResolution(
                        url, 1280, 720,
                        null
                    )
                )
                val data = DownloadVideoData(
                    "Facebook_" + System.currentTimeMillis(), resolution.distinct(), 0, url,
                    ".mp4"
                )
                handler.invoke(data, null)
            }
        } else if (url.contains("instagram.", true)) {
            // An _n.mp4 is reported at once with the same fixed 1280x720 size, titled with the
            // page title and a millisecond timestamp.
            if (url.contains("_n.mp4", true)) {
                val resolution = mutableListOf(
                    VideoResolution(url, 1280, 720, null)
                )
                val data = DownloadVideoData(
                    webviewTitle + "_" + System.currentTimeMillis(), resolution.distinct(),
                    0, url, ".mp4"
                )
                handler.invoke(data, null)
            } else if (url.contains("_n.jpg")) {
                // Image URLs containing s150x150 are dropped, and so is any image loaded while the
                // page is not a /p/ post.
                if (url.contains("s150x150")) {
                    return
                }
                if (!webViewUrl.contains("instagram.com/p/")) {
                    return
                }
                try {
                    // Each image is reported one step late. The first add yields nothing, the
                    // second emits index 0 and the third emits index 1, so the newest image waits
                    // until another one arrives. A duplicate URL is added again and can be emitted
                    // twice.
                    instagramLink.add(url)
                    if (instagramLink.size > 1) {
                        val data = DownloadVideoData(
                            webviewTitle + "_" + System.currentTimeMillis(),
                            mutableListOf(
                                VideoResolution(
                                    instagramLink[instagramLink.lastIndex - 1],
                                    null, null, null
                                )
                            ),
                            0, instagramLink[instagramLink.lastIndex - 1], ".jpg"
                        )
                        handler.invoke(data, null)
                    }
                } catch (e: Exception) {
                }
            }
        } else if (url.contains("dailymotion.com", true)) {
            // Only the manifest request is acted on; other dailymotion requests are ignored.
            // startParse returns the resolution list synchronously.
            if (url.contains("www.dailymotion.com/cdn/manifest", true)) {
                val resolutions: List<VideoResolution> = DailymotionHelper(url).startParse()

                // On firstpost.com pages the title is a prefix plus a timestamp, and no metadata
                // call is made.
                if (webViewUrl.contains("firstpost.com/", true)) {
                    // Resolutions are deduplicated by height, keeping the first of each, then
                    // sorted ascending: heights 720, 380, 720, 240 become 240, 380, 720. The
                    // thumbnail slot takes the link of the first unsorted resolution, or a fixed
                    // logo URL when the list is empty.
                    handler.invoke(
                        DownloadVideoData(
                            "Firstpost_" + System.currentTimeMillis(),
                            resolutions.distinctBy { it.height }.sortedBy { it.height },
                            0, if (resolutions.isEmpty()) "https://static.firstpost.com/assets/images/fp-logo_new.png"
                            else resolutions[0].videoLink, ".mp4"
                        ), null
                    )
                } else {
                    // The id is the text between the last slash and the first ?, so
                    // .../video/abc?x=1 gives abc. With no ?, indexOf returns -1 and substring
                    // throws, so the catch takes everything after the last slash. The same
                    // fallback applies when a ? comes before the last slash, and then the id is
                    // whatever follows that slash.
                    val id = try {
                        webViewUrl.substring(
                            webViewUrl.lastIndexOf("/") + 1,
                            webViewUrl.indexOf("?")
                        )
                    } catch (e: Exception) {
                        webViewUrl.substring(
                            webViewUrl.lastIndexOf("/") + 1
                        )
                    }
                    // When the lookup reports an error, handler is never called. Otherwise an
                    // empty resolution list yields handler(null, null), and a non-empty one is
                    // reported with the fetched title and thumbnail.
                    ApiCaller.getDailyData(id) { error, thumbnailUrl, videoTitle ->
                        if (error != null) {
                            return@getDailyData
                        }
                        val sortedResolutions = resolutions.distinctBy { it.height }.sortedBy { it.height }
                        if (resolutions.isEmpty()) {
                            handler.invoke(null, null)
                        } else {
                            handler.invoke(
                                DownloadVideoData(
                                    videoTitle,
                                    sortedResolutions,
                                    0, thumbnailUrl, ".mp4"
                                ), null
                            )
                        }
                    }
                }
            }
        } else if (url.contains("media.tumblr.com/tumblr_", true)) {
            // Reported as it is, with width 0, a fixed height of 720 and a host prefix plus
            // timestamp as the title. The sharechat branch below does the same.
            val resolution = mutableListOf(
                VideoResolution(url, 0, 720, null)
            )
            val data = DownloadVideoData(
                "Tumblr_" + System.currentTimeMillis(), resolution, 0, url,
                ".mp4"
            )
            handler.invoke(data, null)
        } else if (url.contains("cdn-ak.sharechat.com/", true)) {
            val resolution = mutableListOf(
                VideoResolution(url, 0, 720, null)
            )
            val data = DownloadVideoData(
                    "ShareChat_" + System.currentTimeMillis(), resolution, 0, url,
                    ".mp4"
            )
            handler.invoke(data, null)
        } else if (url.contains("/tb/", true)) {
            // This matches any URL with a /tb/ segment that the earlier host checks did not claim,
            // and non-.mp4 URLs are ignored.
            if (!url.contains(".mp4", true)) {
                return
            }
            // substringBeforeLast returns the whole string when there is no ?, so links without a
            // query pass through unchanged. For example, .../tb/clip.mp4?x=1 becomes
            // .../tb/clip.mp4 with the title clip.
            val finalLink = url.substringBeforeLast("?")
            val resolution = mutableListOf(
                VideoResolution(finalLink, 0, 720, null)
            )
            val data = DownloadVideoData(
                finalLink.substringAfterLast("/").substringBeforeLast("."),
                resolution,
                0,
                finalLink,
                ".mp4"
            )
            handler.invoke(data, null)
        } else if (url.contains("https://cdn.jwplayer.com/manifests/", true)) {
            if (url.contains(".m3u8", true)) {
                // The helper receives handler itself and reports through it. jwplayer manifests
                // that are not .m3u8 are ignored.
                TheHinduHelper(url).startParse(handler)
            }
        } else if(url.contains("https://www.viddsee.com", true)){

        } else {
            parseLinkForOtherFormat(url, webviewTitle, handler)
        }
    }

    /**
     * Each call starts a new thread, so handler runs on that worker thread and callers that need
     * the main thread must switch to it themselves. The server's content-type decides the result.
     * Every failure, including a malformed URL, a network error or a missing header, ends in the
     * empty catch and produces no callback.
     */
    private fun parseLinkForOtherFormat(
        url: String,
        webViewTitle: String,
        handler: ((DownloadVideoData?, M3U8VideoDetails?) -> Unit)
    ) {
        Thread {
            try {
                val downloadUrl = URL(url)
                val urlCon = downloadUrl.openConnection()

                urlCon.connect()
                // getHeaderField returns null when the header is absent. In that case the first
                // contains call on type throws and the catch ends the thread.
                val type = urlCon.getHeaderField("content-type")
                val contentDisposition = urlCon.getHeaderField("Content-Disposition")
                System.out.println("$type    $contentDisposition     $url")

                // This is a plain if, not part of the chain below, so the type checks still run
                // after fetchRecordFromM3U8File returns. That is why the audio branch returns
                // early for audio/x-mpegurl. A URL containing .m3u8 enters here whatever its
                // content type.
                if (type.contains("application/x-mpegurl", true) || type.contains(
                        "application/vnd.apple.mpegurl",
                        true
                    )
                    || type.contains("audio/x-mpegurl", true)
                    || url.contains(".m3u8", true)
                ) {
                    fetchRecordFromM3U8File(url, webViewTitle, handler)
                }
                // The stored link is the decoded URL, which is null when decoding failed.
                if (type.contains("application/vnd.android.package-archive") || type.contains("application/xapk-package-archive")) {
                    var title: String? = null
                    val decodedUrl = decodeUrl(url)
                    var format: String? = ".apk"
                    if (contentDisposition != null) {
                        // For the header attachment; filename="app.apk" the title becomes app and
                        // the format .apk. The format runs from the last dot up to, but not
                        // including, the final closing quote. A header without filename=" makes
                        // substringAfterLast return the whole header.
                        title =
                            contentDisposition.substringAfterLast("filename=\"").substringBeforeLast(
                                "."
                            )
                        format = contentDisposition.substring(
                            contentDisposition.lastIndexOf("."),
                            contentDisposition.length - 1
                        )
                    } else if (url.contains(".apk")) {
                        // decodedUrl is null only when decoding failed. The name is the last path
                        // segment with the query and extension removed.
                        title = if (decodedUrl == null) {
                            webViewTitle + "_" + System.currentTimeMillis()
                        } else {
                            decodedUrl.substringAfterLast("/").substringBeforeLast(
                                "?"
                            ).substringBeforeLast(".")
                        }
                    } else {
                        // With no header and no .apk in the URL, both the title and the format
                        // stay null.
                        format = null
                    }
                    val data = DownloadVideoData(
                        title, listOf(
                            VideoResolution(
                                decodedUrl,
                                null, null, null
                            )
                        ), 0, null, format
                    )
                    handler.invoke(data, null)
                } else if (type.contains("binary/octet-stream")) {
                    if (url.contains(".mp4"))
                        handler.invoke(
                            DownloadVideoData(
                                "${webViewTitle}_${System.currentTimeMillis()}",
                                listOf(VideoResolution(url, null, 480, null)),
                                0,
                                url,
                                ".mp4"
                            ), null
                        )
                    else if (url.contains(".apk")) {
                        // For download.wetransfer.com the name is the last path segment cut at its
                        // first dot, so my.app.apk gives my. Other hosts get the page title and a
                        // timestamp.
                        handler.invoke(
                            DownloadVideoData(
                                if (url.contains("download.wetransfer.com"))
                                    url.substringAfterLast("/").substringBefore(".")
                                else "${webViewTitle}_${System.currentTimeMillis()}",
                                listOf(VideoResolution(url, null, null, null)),
                                0,
                                null,
                                ".apk"
                            ), null
                        )
                    } else if (url.contains(".zip")) {
                        // This version also strips the query and cuts at the last dot, so
                        // files/my.app.zip?t=1 gives my.app.
                        handler.invoke(
                            DownloadVideoData(
                                if (url.contains("download.wetransfer.com"))
                                    url.substringAfterLast("/").substringBefore("?").substringBeforeLast(".")
                                else "${webViewTitle}_${System.currentTimeMillis()}",
                                listOf(VideoResolution(url, null, null, null)),
                                0,
                                null,
                                ".zip"
                            ), null
                        )
                    }
                } else if (type.contains("video/", true)) {
                    // .ts and .m4s segments, blank.mp4 and one listed host are skipped. Any other
                    // video type is reported with a fixed height of 480 and the .mp4 extension,
                    // whatever its actual subtype.
                    if (url.contains(".ts") || url.contains("blank.mp4")
                        || url.contains("inventory.vidazoo.com") || url.contains(
                            ".m4s"
                        )
                    ) {
                        return@Thread
                    }
                    val data = DownloadVideoData(
                        "${webViewTitle}_${System.currentTimeMillis()}",
                        listOf(VideoResolution(url, null, 480, null)),
                        0, url, ".mp4"
                    )
                    handler.invoke(data, null)
                } else if (type.contains("audio/", true)) {
                    // Playlists were already sent to fetchRecordFromM3U8File above, and .m4s and
                    // ADTS responses are skipped here.
                    if (type.contains("audio/x-mpegurl", true)) {
                        return@Thread
                    } else if (url.contains(".m4s", true)) {
                        return@Thread
                    } else if (type.contains("audio/x-hx-aac-adts", true)) {
                        return@Thread
                    }
                    // With filename="song.mp3" the name becomes song: the text after filename= is
                    // cut at the last dot, then the quotes are removed.
                    var name = "${webViewTitle}_${System.currentTimeMillis()}"
                    if (contentDisposition != null) {
                        if (contentDisposition.contains("filename=")) {
                            name =
                                contentDisposition.substringAfterLast(
                                    "filename="
                                ).substringBeforeLast(".").replace("\"", "")
                        }
                    }
                    val decodedUrl = decodeUrl(url)
                    // A URL containing .mp3 overrides any header name. The name becomes the
                    // decoded last path segment without query or extension, or the page-title name
                    // when decoding failed.
                    if (url.contains(".mp3")) {
                        name = if (decodedUrl == null) {
                            "${webViewTitle}_${System.currentTimeMillis()}"
                        } else {
                            decodedUrl.substringAfterLast("/").substringBefore(
                                "?"
                            ).substringBeforeLast(".")
                        }
                    }
                    // Any remaining .mp3 inside the name is removed, and every audio subtype gets
                    // the .mp3 extension.
                    val data = DownloadVideoData(
                        name.replace(".mp3", ""), listOf(
                            VideoResolution(decodedUrl, null, null, null)
                        ),
                        0,
                        null,
                        ".mp3"
                    )
                    handler.invoke(data, null)
                } else if (type.contains("application/octet-stream")) {
                    // Checked separately from binary/octet-stream above, since neither string
                    // contains the other.
                    val decodedUrl = decodeUrl(url)
                    if (url.contains(".mp3")) {
                        val name = if (decodedUrl == null) {
                            "${webViewTitle}_${System.currentTimeMillis()}"
                        } else {
                            // The query is not stripped first, but cutting at the last dot still
                            // removes it when the query has no dot: dir/b.mp3?x=1 gives b.
                            decodedUrl.substringAfterLast("/").substringBeforeLast(".")
                        }
                        val data = DownloadVideoData(
                            name, listOf(
                                VideoResolution(decodedUrl, null, null, null)
                            ),
                            0, null, ".mp3"
                        )
                        handler.invoke(data, null)
                    } else if (url.contains("djpubg.com/")) {
                        // This host is accepted only for download/id/ paths, and the result is
                        // named with the bare page title.
                        if (url.contains("download/id/")) {
                            val data = DownloadVideoData(
                                webViewTitle,
                                listOf(
                                    VideoResolution(
                                        decodeUrl(url),
                                        null, null, null
                                    )
                                ), 0, null, ".mp3"
                            )
                            handler.invoke(data, null)
                        }
                    } else if (url.contains(".apk")) {
                        if (url.contains(".apk")) {
                            val data = DownloadVideoData(
                                "${webViewTitle}_${System.currentTimeMillis()}",
                                listOf(
                                    VideoResolution(
                                        url, null,
                                        null, null
                                    )
                                ), 0, null, ".zip"
                            )
                            handler.invoke(data, null)
                        }
                    }
                } else if (type.contains("text/html")) {
                    // HTML responses are kept only for the URL patterns listed here; all others
                    // are ignored.
                    if (url.contains("geet-mp3.com") && url.contains("download/id")) {
                        val data = DownloadVideoData(
                            webViewTitle,
                            listOf(
                                VideoResolution(
                                    decodeUrl(url),
                                    null, null, null
                                )
                            ),
                            0, null, ".mp3"
                        )
                        handler.invoke(data, null)
                    } else if (url.endsWith(".zip")) {
                        val decodedUrl = decodeUrl(url)
                        // If decoding fails, the null-checked calls make both the title and the
                        // link null.
                        val data = DownloadVideoData(
                            decodedUrl?.substringAfterLast("/")?.substringBeforeLast("."),
                            listOf(
                                VideoResolution(decodedUrl, null, null, null)
                            ),
                            0, null, ".zip"
                        )
                        handler.invoke(data, null)
                    } else if (url.contains("wapking.online") && url.contains("download/type")) {
                        val decodedUrl = decodeUrl(url)
                        val data = DownloadVideoData(
                            webViewTitle,
                            listOf(VideoResolution(decodedUrl, null, null, null)),
                            0, null, ".mp3"
                        )
                        handler.invoke(data, null)
                    }
                } else if (type.contains("application/zip")) {
                    var name: String? = null
                    if (contentDisposition != null) {
                        // The header name is used only when the header mentions .zip. Otherwise,
                        // or when the extracted name is empty, the page title and a timestamp are
                        // used.
                        if (contentDisposition.contains(".zip")) {
                            name =
                                contentDisposition.substringAfterLast(
                                    "filename="
                                ).substringBeforeLast(".").replace(
                                    "\"",
                                    ""
                                )
                        }
                    }
                    if (name.isNullOrEmpty()) {
                        name = "${webViewTitle}_${System.currentTimeMillis()}"
                    }
                    val data = DownloadVideoData(
                        name, listOf(VideoResolution(url, null, null, null)),
                        0, null, ".zip"
                    )
                    handler.invoke(data, null)
                } else if (type.contains("application/x-unknown")) {
                    // The raw URL is used for the name when decoding fails, but the link passed
                    // below is decoded again and can still be null.
                    val decodedUrl = decodeUrl(url) ?: url
                    if (decodedUrl.contains(".mp3")) {
                        // The name is cut at the first dot after the query is dropped:
                        // track.one.mp3?a=1 gives track.
                        val name =
                            decodedUrl.substringAfterLast("/").substringBefore("?")
                                .substringBefore(".")
                        val data = DownloadVideoData(
                            name,
                            listOf(VideoResolution(decodeUrl(url), null, null, null)),
                            0,
                            null,
                            ".mp3"
                        )
                        handler.invoke(data, null)
                    }
                }
            } catch (e: Exception) {

            }
        }.start()
    }

    /**
     * Runs on the worker thread of parseLinkForOtherFormat. The first when picks a helper by host
     * for any playlist URL. Only URLs containing master, in any case, reach the second when, so a
     * URL matching a host in both lists starts two helpers. Each helper receives handler and
     * reports through it.
     */
    private fun fetchRecordFromM3U8File(
        url: String,
        webViewTitle: String,
        handler: ((DownloadVideoData?, M3U8VideoDetails?) -> Unit)
    ) {
        when {
            url.contains("cdn.mcstatic.com/videos/", true) -> {
                MetacafeDownloader().startParse(url, webViewTitle, handler)
            }
            url.contains("bl.rutube.ru/route/", true) -> {
                RuTubeDownloader().startParse(url, webViewTitle, handler)
            }
            url.contains("afreecatv.com", true) -> {
                AfricaTvDownloader().startParse(url, webViewTitle, handler)
            }
            url.contains("tx-video.acfun.cn", true) -> {
                AcFunDownloader().startParse(url, webViewTitle, handler)
            }
            url.contains("video.mixer.com/", true) -> {
                MixerDownloader().startParse(url, webViewTitle, handler)
            }
            url.contains("volume-assets.voxmedia.com", true) -> {
                VoxHelper().startParse(url, webViewTitle, handler)
            }
            url.contains("indiatoday-amd.akamaized.net/indiatoday/", true) -> {
                // Only a URL with this exact https prefix and a 1024.m3u8 variant is parsed; other
                // playlists on this host are ignored.
                if (url.startsWith("https://indiatoday-amd.akamaized.net/indiatoday/")
                    && url.contains("1024.m3u8")
                ) {
                    VoxHelper().startParse(url, webViewTitle, handler)
                }
            }
        }
        if (!url.contains("master", true)) {
            return
        }

        when {
            url.contains("slike.s.llnwi.net") -> {
                SlikeDownloader().startParse(url, webViewTitle, handler)
            }
            url.contains("manifest.prod.boltdns.net", true) -> {
                BillBoardHelper().startParse(url, webViewTitle, handler)
            }
            url.contains("cnbcmbr-vh.akamaihd.net", true) -> {
                BillBoardHelper().startParse(url, webViewTitle, handler)
            }
        }
        isMasterM3U8Get = false
    }

    /**
     * URLDecoder turns %XX escapes into UTF-8 text and + into spaces. A malformed escape such as
     * %zz throws, and the method then returns null. Callers respond to null by using a page-title
     * name or passing a null link.
     */
    private fun decodeUrl(url: String): String? {
        var decodedUrl: String? = null
        try {
            decodedUrl = URLDecoder.decode(url, "UTF-8")
        } catch (e: Exception) {
        }
        return decodedUrl
    }
}
