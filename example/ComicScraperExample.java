// Calls each job of ComicScraper once, on what the previous one returned, and prints what came back.
// Start the stand-in site first and give its port as the proxy: see README.md.
import com.brisarix.app.manhua.bean.Book;
import com.brisarix.app.manhua.bean.BookInfo;
import com.brisarix.app.manhua.bean.Chapter;
import com.brisarix.app.manhua.bean.Page;
import com.brisarix.app.manhua.scraper.ComicScraper;

import java.util.List;

/**
 * main sets no proxy itself, so http.proxyHost and http.proxyPort have to be given on the java
 * command line.
 */
public class ComicScraperExample {

    public static void main(String[] args) throws Exception {
        ComicScraper scraper = new ComicScraper();
        List<Book> top = scraper.getTopBooks();
        for (Book book : top) {
            System.out.println("top: " + book.getBookName() + " by " + book.getAuthor() + ", updated "
                    + book.getUpdateTime() + ", " + book.getAddrurl() + ", cover " + book.getImgurl());
        }
        // The first argument is the search term, or "漫画" when none is given; these results feed no
        // later step.
        for (Book book : scraper.searchBooks(args.length > 0 ? args[0] : "漫画")) {
            System.out.println("found: " + book.getBookName() + ", " + book.getAddrurl());
        }
        // Every later step starts from the first top-list entry, so an empty top list makes get(0)
        // throw here.
        String url = top.get(0).getAddrurl();
        BookInfo info = scraper.getBookInfo(url);
        System.out.println("details: " + info.getZhuoZhe() + ", " + info.getZhuangTai() + ", " + info.getJiShu()
                + " chapters, updated " + info.getGengXin() + ", " + info.getShouCang() + " favourites, rated "
                + info.getPingJia() + ", " + info.getJianJie() + ", cover " + info.getImgUrl());
        List<Chapter> chapters = scraper.getChapters(url);
        for (Chapter chapter : chapters) {
            System.out.println("chapter: " + chapter.getEpisode() + ", " + chapter.getUrl());
        }
        // Start 0 and count 3 ask for at most the first three page images, fewer if the chapter is
        // shorter; get(0) throws when the comic has no chapters.
        for (Page page : scraper.loadPages(chapters.get(0).getUrl(), 0, 3)) {
            System.out.println("page: " + page.getUrl());
        }
        // fetchText gives the page's raw HTML, so markup is printed.
        System.out.println("text of the first page:\n" + scraper.fetchText(chapters.get(0).getUrl()));
    }
}
