/*
 * Checks each scraper job against ComicSite, whose catalogue file supplies every expected name, id
 * and date. startSite starts the site once, on a port the system picks, and points the JDK's HTTP
 * proxy properties at it, so requests for the fixed SITE address reach it; stopSite shuts it down
 * after the last test. errorsOf lets a test either require that nothing was printed to System.err
 * or just keep expected errors off the console.
 */
package com.brisarix.app.manhua.scraper;

import com.brisarix.app.manhua.bean.Book;
import com.brisarix.app.manhua.bean.BookInfo;
import com.brisarix.app.manhua.bean.Chapter;
import com.brisarix.app.manhua.bean.Page;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import site.ComicSite;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Every job against the stand-in site (stubs/), which the scraper reaches as its HTTP proxy.
public class ComicScraperTest {

    /**
     * Every details and chapter address the tests pass or expect starts with this, the same value
     * as ComicSite.SITE.
     */
    private static final String SITE = "http://www.huhudm.com";
    private static ComicSite site;
    private final ComicScraper scraper = new ComicScraper();

    @BeforeClass
    public static void startSite() throws Exception {
        site = new ComicSite(0, Path.of("stubs/comics.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.port()));
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    // What the scraper printed to System.err while the job ran.
    private static String errorsOf(Runnable job) {
        // Kept so that finally can put it back even when the job throws, for example on a failed
        // assertion, so later tests do not print into this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            job.run();
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    private static String cover(String id) {
        return "http://203.0.113.10:81/comicui/" + id + ".jpg";
    }

    @Test
    public void topListHasEachComicOnceWithoutErrors() {
        List<Book> top = new ArrayList<>();
        // The list is filled inside the lambda because errorsOf takes a Runnable and returns only
        // the printed text; "" means nothing was printed.
        assertEquals("", errorsOf(() -> top.addAll(scraper.getTopBooks())));
        assertEquals(3, top.size());
        // Rows of name, author, id and update date, in the order the site lists them; the id gives
        // both the details address and the cover.
        String[][] expected = {
                {"星海旅人", "林远舟", "2041", "2026-12-01"},
                {"山城少年", "周青禾", "3107", "2024-06-18"},
                {"漫画小镇", "陈小鹿", "5520", "2026-11-28"}};
        for (int i = 0; i < expected.length; i++) {
            Book book = top.get(i);
            assertEquals(expected[i][0], book.getBookName());
            assertEquals(expected[i][1], book.getAuthor());
            assertEquals(SITE + "/comic/" + expected[i][2] + "/", book.getAddrurl());
            assertEquals(expected[i][3], book.getUpdateTime());
            assertEquals(cover(expected[i][2]), book.getImgurl());
        }
    }

    @Test
    public void searchFindsComicsByChineseNameAndNothingForUnknownTerm() {
        List<Book> found = scraper.searchBooks("漫画");
        assertEquals(1, found.size());
        assertEquals("漫画小镇", found.get(0).getBookName());
        assertEquals(SITE + "/comic/5520/", found.get(0).getAddrurl());
        assertEquals(cover("5520"), found.get(0).getImgurl());
        // A term that no name contains still gets a results page, just with no entries, and has to
        // give an empty list.
        assertTrue(scraper.searchBooks("no such comic").isEmpty());
    }

    @Test
    public void bookInfoHasEveryField() {
        BookInfo info = scraper.getBookInfo(SITE + "/comic/2041/");
        assertEquals(cover("2041"), info.getImgUrl());
        assertEquals("林远舟", info.getZhuoZhe());
        assertEquals("连载中", info.getZhuangTai());
        // ComicSite derives this count from the number of chapter entries in the comic's catalogue
        // line.
        assertEquals("2", info.getJiShu());
        assertEquals("2026-12-01", info.getGengXin());
        assertEquals("15230", info.getShouCang());
        assertEquals("9.6", info.getPingJia());
        assertEquals("少年驾着旧飞船穿过星海寻找失散的家人。", info.getJianJie());
    }

    @Test
    public void chaptersInOrder() {
        List<Chapter> chapters = scraper.getChapters(SITE + "/comic/5520/");
        assertEquals(2, chapters.size());
        assertEquals("序章", chapters.get(0).getEpisode());
        assertEquals(SITE + "/page5520_1/1.html", chapters.get(0).getUrl());
        assertEquals("第一章 新邻居", chapters.get(1).getEpisode());
        assertEquals(SITE + "/page5520_2/1.html", chapters.get(1).getUrl());
    }

    @Test
    public void pagesAreAWindowClampedToTheChapter() {
        String chapter = SITE + "/page5520_2/1.html";
        // Chapter 2 of comic 5520 ends at page 6: start 1 with count 2 gives pages 2 and 3, and
        // start 4 with count 10 is cut to pages 5 and 6.
        List<Page> window = scraper.loadPages(chapter, 1, 2);
        assertEquals(2, window.size());
        assertEquals("http://203.0.113.10/5520/2/002.jpg", window.get(0).getUrl());
        assertEquals("http://203.0.113.10/5520/2/003.jpg", window.get(1).getUrl());
        List<Page> tail = scraper.loadPages(chapter, 4, 10);
        assertEquals(2, tail.size());
        assertEquals("http://203.0.113.10/5520/2/006.jpg", tail.get(1).getUrl());
        // Comic 9999 is not in the catalogue, so the site answers 404; the result has to be empty,
        // and anything printed is thrown away.
        errorsOf(() -> assertTrue(scraper.loadPages(SITE + "/page9999_1/1.html", 0, 3).isEmpty()));
    }

    @Test
    public void fetchTextReturnsThePage() throws Exception {
        String text = scraper.fetchText(SITE + "/comic/3107/");
        assertTrue(text.contains("<li><b>作者:</b>周青禾</li>"));
    }

    @Test
    public void unpackDecodesAnImageName() {
        // "/a.jpg" as code points 47 97 46 106 112 103, digits 0-9 written a-j and joined by k,
        // then the key; the last character is no letter, so the tail is that one character.
        assertEquals("/a.jpg", scraper.unpack("ehkjhkegkbagkbbckbad" + "abcdefghijk" + "-"));
    }

    @Test
    public void unknownComicGivesEmptyDetailsAndNoChapters() {
        // ComicSite answers 404 to both requests; getBookInfo still has to return an object, and
        // getChapters an empty list.
        errorsOf(() -> {
            assertNull(scraper.getBookInfo(SITE + "/comic/9999/").getZhuoZhe());
            assertTrue(scraper.getChapters(SITE + "/comic/9999/").isEmpty());
        });
    }
}
