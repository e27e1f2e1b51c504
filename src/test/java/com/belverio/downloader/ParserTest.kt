/*
 * Exercises the download parser against a local HttpServer that answers every request from the
 * pages map. Each test first registers paths with serve, then points the parser at base plus a
 * path whose first segment looks like a site host. Results arrive through callbacks, often on
 * other threads. inside and called block on a CountDownLatch for one answer, while calls also
 * pumps the Robolectric main looper and then waits a little longer, so that a second, unwanted
 * callback shows up in its list. JUnit builds a new instance per test, so each test gets its own
 * server, started in start and stopped in stop.
 */
package com.belverio.downloader

import com.belverio.downloader.downloadinghelper.DownloadVideoParser
import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.M3U8VideoDetails
import com.sun.net.httpserver.HttpServer
import extraction.ExtractionServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Pages, playlists and files served from 127.0.0.1; the parser's host checks are `contains`. */
@RunWith(RobolectricTestRunner::class)
class ParserTest {
    /**
     * Port 0 lets the OS pick a free port, which base reads back through site.address; a backlog
     * of 0 means the system default.
     */
    private val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Maps a request path to content type, body and an optional Content-Disposition; the test
     * thread writes it and the server's handler thread reads it.
     */
    private val pages = HashMap<String, Triple<String, String, String?>>()
    /**
     * A getter rather than a stored value, so it is built from this test's server address each
     * time it is read.
     */
    private val base get() = "http://127.0.0.1:${site.address.port}"
    private val parser = DownloadVideoParser()

    @Before fun start() {
        // One catch-all context on / serves every path, and lookups use only the path, so a query
        // such as ?i=1 is ignored.
        site.createContext("/") { ex ->
            val (type, body, disposition) = pages[ex.requestURI.path] ?: Triple("text/plain", "", null)
            ex.responseHeaders.set("Content-Type", type)
            disposition?.let { ex.responseHeaders.set("Content-Disposition", it) }
            val bytes = body.toByteArray()
            // An unknown path gets 404 with an empty body; for HttpServer a length of 0 means
            // chunked transfer, which still ends once the stream below is closed.
            ex.sendResponseHeaders(if (pages.containsKey(ex.requestURI.path)) 200 else 404, bytes.size.toLong())
            // Closing the body stream completes the exchange; without it the client would keep
            // waiting for the rest of the response.
            ex.responseBody.use { it.write(bytes) }
        }
        site.start()
    }

    /**
     * stop(0) closes the listener without waiting for open exchanges, so teardown does not block.
     */
    @After fun stop() = site.stop(0)

    /**
     * A later call for the same path replaces the earlier reply, which is how tests swap a good
     * reply for a failing one.
     */
    private fun serve(path: String, body: String, type: String = "text/html", disposition: String? = null) {
        pages[path] = Triple(type, body, disposition)
    }

    private fun inside(path: String): Pair<DownloadVideoData?, M3U8VideoDetails?> {
        val done = CountDownLatch(1)
        var result: Pair<DownloadVideoData?, M3U8VideoDetails?> = null to null
        parser.parseVideoFromInsideUrl(base + path, "$base/page", "Page") { d, m -> result = d to m; done.countDown() }
        // If the handler is not called within 20 s, the await just returns and the caller gets
        // null to null, which surfaces as a failed assertion or a NullPointerException on !!.
        done.await(20, TimeUnit.SECONDS)
        return result
    }

    /**
     * Joins lines with \n to form an M3U8 body.
     */
    private fun playlist(vararg lines: String) = lines.joinToString("\n")

    /**
     * The page's two sources are expected ordered by height, smallest first, with relative src and
     * og:image resolved against the origin: /lo.mp4 becomes base/lo.mp4 at 360.
     */
    @Test fun ddPhpHelperGetsPageVideosThroughTheStandIn() {
        serve("/vimeo.com/42", """<html><head><meta property="og:title" content="Clip"><meta property="og:image" content="/t.jpg"></head>
            <body><video><source src="/hi.mp4" width="1280" height="720"><source src="/lo.mp4" width="640" height="360"></video></body></html>""")
        // ExtractionServer listens on its own free port, and the property below sends
        // downloader.extraction.url to its /DL/ path.
        val stand = ExtractionServer.start(0)
        System.setProperty("downloader.extraction.url", "http://127.0.0.1:${stand.address.port}/DL/")
        try {
            val done = CountDownLatch(1)
            var video: DownloadVideoData? = null
            parser.parseVideoFromWebViewUrl("$base/vimeo.com/42", "Page") { video = it; done.countDown() }
            done.await(20, TimeUnit.SECONDS)
            assertEquals("Clip", video!!.videoTitle)
            assertEquals("$base/t.jpg", video!!.thumbUrl)
            assertEquals(listOf("$base/lo.mp4" to 360, "$base/hi.mp4" to 720), video!!.videoResolution.map { it.videoLink to it.height })
        } finally {
            // Cleared in finally because a system property outlives the test and would change how
            // later tests run.
            System.clearProperty("downloader.extraction.url")
            stand.stop(0)
        }
    }

    @Test fun pageFetcherReadsVideoObject() {
        serve("/m.timesofindia.com/videos/7", """<html><script type="application/ld+json">
            {"@type":"VideoObject","name":"News","contentUrl":"$base/n.mp4","thumbnailUrl":"$base/n.jpg"}</script></html>""")
        var video: DownloadVideoData? = null
        // The assertions follow right after the call with no latch, so the handler has to have run
        // before parseVideoFromWebViewUrl returns.
        parser.parseVideoFromWebViewUrl("$base/m.timesofindia.com/videos/7", "Page") { video = it }
        assertEquals("News", video!!.videoTitle)
        // The VideoObject gives no height, yet its one link is expected to carry 480.
        assertEquals(listOf("$base/n.mp4" to 480), video!!.videoResolution.map { it.videoLink to it.height })
    }

    @Test fun masterPlaylistGivesVariantsWithResolvedSegments() {
        val dir = "/cdn.mcstatic.com/videos"
        serve("$dir/master.m3u8", playlist("#EXTM3U", "#EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=1280x720", "720/index.m3u8",
            "#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=640x360", "360/index.m3u8"), "application/vnd.apple.mpegurl")
        // Both variant playlists hold the same two relative segments, so only the directory part
        // of a resolved URL tells them apart.
        for (h in listOf(720, 360)) serve("$dir/$h/index.m3u8", playlist("#EXTM3U", "#EXTINF:4,", "a.ts", "#EXTINF:4,", "b.ts"))
        val details = inside("$dir/master.m3u8").second!!
        // Variants listed 720 then 360 come back as [360, 720], so index 1 is the 720 variant:
        // a.ts resolves against 720/index.m3u8 to base + dir + /720/a.ts, and thumbUrl is that
        // first segment.
        assertEquals(listOf(360, 720), details.videoResolutionAndTsFile.map { it.height })
        assertEquals(listOf("$base$dir/720/a.ts", "$base$dir/720/b.ts"), details.videoResolutionAndTsFile[1].tsFileList)
        assertEquals("$base$dir/720/a.ts", details.thumbUrl)
    }

    @Test fun acFunSinglePlaylist() {
        serve("/tx-video.acfun.cn/v/index.m3u8", playlist("#EXTM3U", "#EXTINF:4,", "s0.ts", "#EXTINF:4,", "s1.ts"), "application/x-mpegurl")
        // A playlist with no stream-info lines has to yield exactly one variant; single() fails if
        // there are none or several.
        val variant = inside("/tx-video.acfun.cn/v/index.m3u8").second!!.videoResolutionAndTsFile.single()
        // No RESOLUTION appears anywhere, and the height is still expected as 720.
        assertEquals(720, variant.height)
        assertEquals(listOf("$base/tx-video.acfun.cn/v/s0.ts", "$base/tx-video.acfun.cn/v/s1.ts"), variant.tsFileList)
    }

    @Test fun contentTypeClassifier() {
        serve("/clip.mp4", "x", "video/mp4")
        serve("/music/song.mp3", "x", "audio/mpeg")
        // /get carries no file name in its path, so the .apk extension and the title tool can only
        // come from the Content-Disposition filename.
        serve("/get", "x", "application/vnd.android.package-archive", "attachment; filename=\"tool.apk\"")
        val mp4 = inside("/clip.mp4").first!!
        // video/mp4 gives the extension .mp4 and a single link with height 480.
        assertEquals(".mp4" to 480, mp4.extension to mp4.videoResolution[0].height)
        val mp3 = inside("/music/song.mp3").first!!
        // For audio the title is the last path segment without its extension: /music/song.mp3
        // becomes song.
        assertEquals(listOf(".mp3", "song", "$base/music/song.mp3"), listOf(mp3.extension, mp3.videoTitle, mp3.videoResolution[0].videoLink))
        val apk = inside("/get").first!!
        assertEquals(".apk" to "tool", apk.extension to apk.videoTitle)
    }

    /**
     * RESOLUTION sits between other attributes, so 256x144 must split into width 256 and height
     * 144 even though AVERAGE-BANDWIDTH follows it.
     */
    @Test fun ruTubeReadsResolutionFollowedByOtherAttributes() {
        val dir = "/bl.rutube.ru/route"
        serve("$dir/master.m3u8", playlist("#EXTM3U",
            "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=467911,RESOLUTION=256x144,AVERAGE-BANDWIDTH=360147", "$base$dir/144/i.m3u8"),
            "application/vnd.apple.mpegurl")
        // The master lists this variant by absolute URI, and its relative segment 0.ts resolves
        // against base + dir + /144/.
        serve("$dir/144/i.m3u8", playlist("#EXTM3U", "#EXTINF:4,", "0.ts"))
        val variant = inside("$dir/master.m3u8").second!!.videoResolutionAndTsFile.single()
        assertEquals(listOf(256, 144), listOf(variant.width, variant.height))
        assertEquals(listOf("$base$dir/144/0.ts"), variant.tsFileList)
    }

    /** Starts a reader and gives what its handler got, or null if it was not called within 10 s. */
    private fun called(start: ((DownloadVideoData?, M3U8VideoDetails?) -> Unit) -> Unit): Pair<DownloadVideoData?, M3U8VideoDetails?>? {
        val done = CountDownLatch(1)
        var result: Pair<DownloadVideoData?, M3U8VideoDetails?>? = null
        start { d, m -> result = d to m; done.countDown() }
        done.await(10, TimeUnit.SECONDS)
        return result
    }

    /**
     * Each directory gets a master with extra tags, a relative URI for 360 and an absolute one for
     * 720, plus FRAME-RATE and a quoted CODECS value containing a comma after RESOLUTION.
     */
    @Test fun masterPlaylistsWithOtherTagsAndAttributesAfterResolution() {
        val dirs = listOf("/cdn.mcstatic.com/videos", "/bl.rutube.ru/route", "/video.mixer.com/v", "/volume-assets.voxmedia.com/v",
            "/slike.s.llnwi.net/hls", "/manifest.prod.boltdns.net/v", "/techcrunch/v")
        for (dir in dirs) {
            serve("$dir/master.m3u8", playlist("#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-INDEPENDENT-SEGMENTS",
                "#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=640x360,FRAME-RATE=30,CODECS=\"avc1.4d401e,mp4a.40.2\"", "360.m3u8",
                "#EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=1280x720,FRAME-RATE=30,CODECS=\"avc1.4d401f,mp4a.40.2\"", "$base$dir/720.m3u8"),
                "application/vnd.apple.mpegurl")
            // In each variant the first segment is relative and the second absolute, and both have
            // to end up as base + dir + /a720.ts and /b720.ts.
            for (h in listOf(360, 720)) serve("$dir/$h.m3u8", playlist("#EXTM3U", "#EXT-X-VERSION:3", "#EXTINF:4,", "a$h.ts", "#EXTINF:4,", "$base$dir/b$h.ts"))
            // The /techcrunch/v directory is read through TechCrunchDownloader.startParse
            // directly; every other directory goes through parseVideoFromInsideUrl.
            val details = if (dir == "/techcrunch/v") called { com.belverio.downloader.downloadinghelper.TechCrunchDownloader().startParse("$base$dir/master.m3u8", "Page", it) }!!.second!!
                else inside("$dir/master.m3u8").second!!
            // The dir string is the assertion message, naming which directory failed; variants
            // keep the ascending order 640x360, then 1280x720.
            assertEquals(dir, listOf(listOf(640, 360), listOf(1280, 720)), details.videoResolutionAndTsFile.map { listOf(it.width, it.height) })
            assertEquals(dir, listOf("$base$dir/a720.ts", "$base$dir/b720.ts"), details.videoResolutionAndTsFile[1].tsFileList)
        }
        // A playlist holding a single URI and no tags.
        serve("/cdn.jwplayer.com/manifests/s.m3u8", playlist("#EXTM3U", "$base/media/s.mp4.m3u8"))
        val streams = called { com.belverio.downloader.downloadinghelper.TheHinduHelper("$base/cdn.jwplayer.com/manifests/s.m3u8").startParse(it) }!!.first!!
        // TheHinduHelper is expected to report that URI with the trailing .m3u8 dropped and no
        // height.
        assertEquals(listOf("$base/media/s.mp4" to null), streams.videoResolution.map { it.videoLink to it.height })
    }

    @Test fun playlistsWithoutSegmentsOrWithFailingVariantsGiveNull() {
        // Header, version and end tags but no segment lines.
        val noSegments = playlist("#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-ENDLIST")
        serve("/tx-video.acfun.cn/e/index.m3u8", noSegments, "application/x-mpegurl")
        serve("/afreecatv.com/e/index.m3u8", noSegments, "application/x-mpegurl")
        val masters = listOf("/cdn.mcstatic.com/videos", "/bl.rutube.ru/route", "/video.mixer.com/v", "/volume-assets.voxmedia.com/v",
            "/slike.s.llnwi.net/hls", "/manifest.prod.boltdns.net/v", "/techcrunch/v")
        // In each master one variant is never served and so gets a 404, and the other has no
        // segments, leaving no usable variant.
        for (dir in masters) {
            serve("$dir/master.m3u8", playlist("#EXTM3U", "#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=640x360", "missing.m3u8",
                "#EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=1280x720", "empty.m3u8"), "application/vnd.apple.mpegurl")
            serve("$dir/empty.m3u8", noSegments)
        }
        // The gone paths are never served, covering the 404 case for routes that read a single
        // playlist.
        val routed = listOf("/tx-video.acfun.cn/e/index.m3u8", "/tx-video.acfun.cn/gone/index.m3u8", "/afreecatv.com/e/index.m3u8",
            "/afreecatv.com/gone/index.m3u8") + masters.filter { it != "/techcrunch/v" }.map { "$it/master.m3u8" }
        // called returns null if the handler never runs, so expecting null to null demands that it
        // ran and passed null for both values.
        for (path in routed) assertEquals(path, null to null, called { parser.parseVideoFromInsideUrl(base + path, "$base/page", "Page", it) })
        // techcrunch was filtered out of routed above and is checked here through
        // TechCrunchDownloader.
        assertEquals(null to null, called { com.belverio.downloader.downloadinghelper.TechCrunchDownloader().startParse("$base/techcrunch/v/master.m3u8", "Page", it) })
        serve("/cdn.jwplayer.com/manifests/e.m3u8", noSegments)
        for (path in listOf("/cdn.jwplayer.com/manifests/e.m3u8", "/cdn.jwplayer.com/manifests/gone.m3u8"))
            assertEquals(path, null to null, called { com.belverio.downloader.downloadinghelper.TheHinduHelper(base + path).startParse(it) })
    }

    @Test fun urlMatchingNoRuleGetsNoResult() {
        var called = false
        // Neither URL should match a rule: one host is unknown, and the other host path is not a
        // video page.
        parser.parseVideoFromWebViewUrl("$base/example.org/watch/1", "Page") { called = true }
        parser.parseVideoFromWebViewUrl("$base/twitter.com/home", "Page") { called = true }
        // The flag is read right after the calls, so this covers callbacks made before the calls
        // return.
        assertFalse(called)
    }

    /** Each url's handler calls; waits for one call per url (running the main looper, where one helper answers), then a little longer. */
    private fun calls(urls: List<String>, parse: (String, (Any?) -> Unit) -> Unit): Map<String, List<Any?>> {
        // A concurrent map and synchronized lists, because handlers may run on worker threads
        // while the loop below reads got.size.
        val got = java.util.concurrent.ConcurrentHashMap<String, MutableList<Any?>>()
        for (u in urls) parse(u) { v -> got.computeIfAbsent(u) { java.util.Collections.synchronizedList(mutableListOf()) }.add(v) }
        val looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20000
        // Idling the main looper runs callbacks posted to the main thread; the loop ends once
        // every url has at least one value, or after 20 s.
        while (got.size < urls.size && System.currentTimeMillis() < end) { looper.idle(); Thread.sleep(20) }
        // The extra 300 ms and the final idle give a second callback for the same url time to
        // arrive, so tests expecting listOf(null) catch a duplicate call.
        Thread.sleep(300)
        looper.idle()
        // A url whose handler never ran maps to an empty list instead of being absent.
        return urls.associateWith { got[it]?.toList() ?: emptyList() }
    }

    /**
     * Adapts parseVideoFromWebViewUrl, with the title Page, to the (url, done) shape that calls
     * expects.
     */
    private fun viaWebViewUrl(u: String, done: (Any?) -> Unit) = parser.parseVideoFromWebViewUrl(u, "Page") { done(it) }

    @Test fun ddPhpHelpersGiveNullOnceForAnErrorEmptyOrUnusableReply() {
        val urls = listOf("vimeo.com/1", "twitter.com/a/status/1", "myspace.com/video/1", "ted.com/talks/1", "cnet.com/videos/1",
            "edition.cnn.com/videos/1", "flickr.com/1", "liveleak.com/view1", "nbcnews.com/1", "nytimes.com/video/1",
            "www.veoh.com/watch/1", "soundcloud.com/1", "cbsnews.com/1", "facebook.com/videos/1", "instagram.com/p/1",
            "video.foxnews.com/v/1", "godtube.com/watch/1", "www.nhl.com/video/1", "bilibili.com/video/1").map { "$base/$it" }
        // The extraction URL points at this test's own server, so the /DL/dd.php replies can be
        // set with serve.
        System.setProperty("downloader.extraction.url", "$base/DL/")
        try {
            // no reply (404), an empty or one-character body, an error page, a reply without any usable source
            for (reply in listOf(null, "", "x", "<html><body>Server error</body></html>",
                    """[{"Video_1_Url":null,"Video_Title":"T","Video_Image":"i","Video_YESORNO":"YES"}]""")) {
                // A null reply removes the page, so the server answers 404 with an empty body.
                if (reply == null) pages.remove("/DL/dd.php") else serve("/DL/dd.php", reply)
                // For each of the five replies, every url must map to exactly one null; the
                // message names the reply being tried.
                assertEquals("reply $reply", urls.associateWith { listOf(null) }, calls(urls, this::viaWebViewUrl))
            }
        } finally {
            System.clearProperty("downloader.extraction.url")
        }
    }

    @Test fun pageReadersGiveNullWithoutAWorkerCrash() {
        serve("/aajtak.in/video/2", """<html><script>var jwConfig = {"title":"T","image":"i","file":"$base/v_1.mp4"};</script></html>""")
        serve("/x.indiatoday.in/video/2", """<html><div id="video_0"><script>jwConfig = {"title":"T","image":"i"};</script></div></html>""")
        serve("/m.timesofindia.com/videos/2", """<html><script type="application/ld+json">
            {"@type":"VideoObject","name":"News","contentUrl":"$base/n.mp4"}</script></html>""")
        // Uncaught exceptions on any thread are collected here instead of ending the run, and the
        // previous handler is restored in finally.
        val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            // pages that are not there, and pages without the file2 key or the thumbnail
            val urls = listOf("aajtak.in/video/1", "x.indiatoday.in/video/1", "m.timesofindia.com/videos/1", "viddsee.com/video/1",
                "aajtak.in/video/2", "x.indiatoday.in/video/2", "m.timesofindia.com/videos/2").map { "$base/$it" }
            // Each of the seven urls must give exactly one null, and the next line checks that no
            // thread threw.
            assertEquals(urls.associateWith { listOf(null) }, calls(urls, this::viaWebViewUrl))
            assertEquals(emptyList<Throwable>(), crashes.toList())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }

    @Test fun liveLeakTakesEachHeightFromTheFormatIdDigits() {
        // Of the format ids hd, 360, 720p60 and 480p, the leading digits give the height, and hd,
        // having no digits, is expected to be left out.
        serve("/DL/dd.php", """[{"Video_1_Url":"$base/a.mp4","Video_1_Format_ID":"hd","Video_2_Url":"$base/b.mp4","Video_2_Format_ID":"360",
            "Video_3_Url":"$base/c.mp4","Video_3_Format_ID":"720p60","Video_4_Url":"$base/d.mp4","Video_4_Format_ID":"480p",
            "Video_Title":"T","Video_Image":"i"}]""")
        System.setProperty("downloader.extraction.url", "$base/DL/")
        try {
            // values.single().single() requires one url and exactly one callback, and the cast
            // fails if that value is null.
            val video = calls(listOf("$base/liveleak.com/view?i=1"), this::viaWebViewUrl).values.single().single() as DownloadVideoData
            // Sorted by height: b at 360, d at 480, c at 720.
            assertEquals(listOf("$base/b.mp4" to 360, "$base/d.mp4" to 480, "$base/c.mp4" to 720), video.videoResolution.map { it.videoLink to it.height })
        } finally {
            System.clearProperty("downloader.extraction.url")
        }
    }

    /**
     * The page's config script gives API_URL, and its state gives the title, thumbnail and session
     * token; the sources are served where API_URL plus video/7/sources points.
     */
    @Test fun viddSeeReadsThePageStateAndGivesNullOnceForAFailedSourcesReply() {
        serve("/viddsee.com/video/7", """<html><script>var config = {"API_URL": "$base/api/"};</script>
            <script>var state = {data: {"video": {"title": "A data story", "thumbnail_url": "$base/t.jpg"}, "token": {"session_token": "tok"}}};</script></html>""")
        // Of the three sources, the .m3u8 is expected to be dropped, and the hd and sd files
        // become heights 720 and 360.
        serve("/api/video/7/sources", """[{"url":"$base/v.hd.mp4"},{"url":"$base/v.m3u8"},{"url":"$base/v.sd.mp4"}]""", "application/json")
        val page = listOf("$base/viddsee.com/video/7")
        val video = calls(page, this::viaWebViewUrl).values.single().single() as DownloadVideoData
        assertEquals("A data story", video.videoTitle)
        assertEquals(listOf("$base/v.sd.mp4" to 360, "$base/v.hd.mp4" to 720), video.videoResolution.map { it.videoLink to it.height })
        // Replacing the reply with an error object must turn the next parse into a single null.
        serve("/api/video/7/sources", """{"error":"expired token"}""", "application/json")
        assertEquals(listOf(null), calls(page, this::viaWebViewUrl).values.single())
    }

    @Test fun playerConfigAndVideoDataCallsReportAnIncompleteReply() {
        // The files object is empty, which the final assertion expects to be reported as an error.
        serve("/v/1/config", """{"request":{"files":{}},"video":{"title":"T"}}""", "application/json")
        // thumbnail_720_url is null, which also has to be reported as an error.
        serve("/d/1", """{"title":"T","thumbnail_720_url":null}""", "application/json")
        // Each url is routed by its ending to one ApiCaller call, and done receives whether a
        // non-null error was passed.
        val got = calls(listOf("$base/v/1", "$base/d/1")) { u, done ->
            if (u.endsWith("v/1")) com.belverio.downloader.objects.ApiCaller.getVimeoData(u) { error, _, _, _ -> done(error != null) }
            else com.belverio.downloader.objects.ApiCaller.getDailyData(u) { error, _, _ -> done(error != null) }
        }
        // Both calls report an error exactly once.
        assertEquals(listOf(listOf(true), listOf(true)), got.values.toList())
    }
}
