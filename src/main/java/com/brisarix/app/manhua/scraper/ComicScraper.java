/*
 * Scrapes a comic website over plain HTTP. The fetching methods download a page through download,
 * decode it as UTF-8 and cut values out of the HTML with indexOf, substring and split on fixed
 * markup fragments, filling Book, BookInfo, Chapter and Page beans. A typical flow uses
 * getTopBooks or searchBooks for a list, then getBookInfo and getChapters for one book, then
 * loadPages for a chapter; loadPages in turn calls getDomain, getPageCount, getImageName and
 * unpack, and each of these fetches its own copy of a page. No state is kept between calls, and
 * most methods catch errors and return an empty or partly filled result instead of throwing.
 */
package com.brisarix.app.manhua.scraper;

import com.brisarix.app.manhua.bean.Book;
import com.brisarix.app.manhua.bean.BookInfo;
import com.brisarix.app.manhua.bean.Chapter;
import com.brisarix.app.manhua.bean.Page;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此类只做数据抓取，跟安卓没关系，跟数据的呈现没关系
 * 属于手机对网络的访问，并将数据解析出来
 */

public class ComicScraper {

    //将书的信息解析到列表中
    private void parseBookList(List<Book> bookList, final String html) {
        // Each piece after splitting on href=' holds one tag's text. A piece with the image marker
        // starts a new record by moving idx forward, and the title, address, author and time
        // pieces that follow are written into that same record, so the page must list each
        // record's image before its other fields.
        String[] arr = html.split("href='");
        // The arrays hold at most 100 records. A 101st image piece, or a field piece before any
        // image (idx still -1), throws ArrayIndexOutOfBoundsException, which fetchBookList
        // catches. Because books are built only after this scan, bookList then gains nothing.
        String[] bookName = new String[100];
        String[] bookAddress = new String[100];
        String[] bookAuthor = new String[100];
        String[] updatetime = new String[100];
        String[] imgurl = new String[100];
        int idx = -1;
        for (int i = 0; i < arr.length; i++) {
            if (-1 != arr[i].indexOf("' hspace=5")) {
                idx++;
                imgurl[idx] = arr[i].substring(arr[i].indexOf("<img src='") + "<img src='".length(),
                        arr[i].indexOf("' hspace=5>"));
            }
            if (-1 != arr[i].indexOf("' ><span class=")) {
                bookAddress[idx] = arr[i].substring(0, arr[i].indexOf("' ><span class="));
            }
            if (-1 != arr[i].indexOf("</span></a><span class='cComicAuthor'>")) {
                bookName[idx] = arr[i].substring(arr[i].indexOf("'cComicTitle'>")
                        + "'cComicTitle'>".length(), arr[i].indexOf("</span></a><span class='cComicAuthor'>"));
            }

            if (-1 != arr[i].indexOf("</span><span class='cComicRating'>")) {
                bookAuthor[idx] = arr[i].substring(arr[i].indexOf("Author'>") + "Author'>".length(),
                        arr[i].indexOf("</span><span class='cComicRating'>"));
            }

            if (-1 != arr[i].indexOf("Rating'>")) {
                // The time starts six characters past the end of Rating'> and runs to the memo
                // div. A piece without that div makes indexOf return -1, and substring throws.
                updatetime[idx] = arr[i].substring(arr[i].indexOf("Rating'>") + "Rating'>".length() + 6,
                        arr[i].indexOf("</span><div class='cComicMemo'>"));
            }

        }


        // Builds one book for each record that was found.
        for (int i = 0; i <= idx; i++) {
            Book book = new Book();
            book.setBookName(bookName[i]);
            book.setAuthor(bookAuthor[i]);
            book.setAddrurl(bookAddress[i]);
            book.setUpdateTime(updatetime[i]);
            // imgurl[i] is never null here, since idx only grows where imgurl[idx] is set; the
            // image host is swapped for a fixed one.
            book.setImgurl(imgurl[i].replace("img.94201314.net", "203.0.113.10:81"));
            bookList.add(book);
        }
    }

    //解析图片url
    public String unpack(final String srcImgurl) {
        String f = "hhmmoo.com|f";
        String hostname = "hhmmoo.com";
        int found = 0;
        // split takes a regular expression, and "|" matches the empty string, so f is cut into
        // single characters. The first, "h", occurs in hostname, so found becomes 1 and the
        // decoding branch below is taken.
        String[] test = f.split("|");
        for (int j = 0; j < test.length; j++) {
            if (hostname.indexOf(test[j]) > -1) {
                found = 1;
                break;
            }
        }


        if (found == 0) {
            return "";
        } else {
            String source = "abcdefghijklmnopqrstuvwxyz";
            // The last character sets how many trailing characters to skip: its 1-based place in
            // the lowercase alphabet gives cid, so "b" gives 2, and a character outside a to z
            // gives 0.
            String codec = srcImgurl.substring(srcImgurl.length() - 1);
            int cid = source.indexOf(codec) + 1;
            // key is the 11 characters just before the cid+1 trailing ones, and passcode is
            // everything before key. For a 20-character input ending in "b", key is characters 6
            // to 16 and passcode is characters 0 to 5. Shorter input throws
            // StringIndexOutOfBoundsException, which loadPages does not catch.
            String key = srcImgurl.substring(srcImgurl.length() - cid - 12, srcImgurl.length() - cid - 1);
            String passcode = srcImgurl.substring(0, srcImgurl.length() - cid - 12);
            String digitKeys = key.substring(0, key.length() - 1);
            String separator = key.substring(key.length() - 1);
            // The first ten key characters stand for the digits 0 to 9 by position, and each is
            // replaced throughout passcode in turn, so a key starting "xy" turns every x into 0
            // and then every y into 1. Because the steps run in order, a key character that is
            // itself a digit also rewrites digits put in by earlier steps.
            for (int m = 0; m < digitKeys.length(); m++) {
                String rkey = digitKeys.substring(m, m + 1);
                passcode = passcode.replace(rkey, m + "");
            }
            // The eleventh key character separates the numbers and is used by split as a regular
            // expression. Each piece is parsed as a decimal code point and appended, so a piece
            // that is not a number throws NumberFormatException.
            String[] numbers = passcode.split(separator);
            String unsrc = "";
            for (int i = 0; i < numbers.length; i++) {
                unsrc = unsrc + codePointsToString(Integer.parseInt(numbers[i]));
            }
            return unsrc;
        }
    }

    /**
     * Appends each code point as one or two UTF-16 chars; an invalid code point throws
     * IllegalArgumentException.
     */
    public String codePointsToString(int... codePoints) {
        StringBuilder sb = new StringBuilder(codePoints.length);
        for (int codePoint : codePoints) {
            sb.append(Character.toChars(codePoint));
        }
        return sb.toString();
    }


//获取首页数据
    public ArrayList<Book> getTopBooks() {
        // Goes through fetchBookList, so a failed download yields an empty list rather than an
        // exception.
        return fetchBookList("http://www.huhudm.com/top/newrating.aspx1");
    }

    //加载页面数据
    public ArrayList<Page> loadPages(String url, int start, int count) {

        // Each helper called here downloads url itself, so loading n pages costs n + 2 page
        // downloads: one for the domain, one for the page count and one per page.
        String domain = getDomain(url);
        // Without a domain (page not read, or no "hdDomain" line) there are no pages to load.
        if (domain.indexOf(".") == -1) {
            return new ArrayList<Page>();
        }
        // The image host is the domain from its first dot onward, with one fixed suffix replaced.
        final String imageHost = domain.substring(domain.indexOf("."))
                .replace(".94201314.net", "203.0.113.10");
        ArrayList<Page> pages = new ArrayList<Page>();
        int cpage = start;
        // lastPage is the last page number to load before clamping. start 0 and count 5 load pages
        // 1 to 5.
        int lastPage = count + cpage;
        int pageCount = getPageCount(url);
        // The range is clamped to the chapter's page count, so a count of 0 from getPageCount
        // loads nothing.
        if (pageCount < lastPage) {
            lastPage = pageCount;
        }


        while (cpage < lastPage) {
            Page page = new Page();
            cpage = cpage + 1;
            // Page URLs follow the first page's URL with the "/1" of its last path part replaced by
            // the page number.
            String pageurl = url.replaceFirst("/1(?=[^/]*$)", "/" + cpage);
            String imageName = getImageName(pageurl);
            // A page whose image name cannot be read ends the list there.
            if (imageName == null) {
                break;
            }
            String imgurl = unpack(imageName);
            // unpack's result is appended directly after the host to form the image URL.
            pageurl = "http://" + imageHost + imgurl;

            page.setUrl(pageurl);

            pages.add(page);


        }

        return pages;
    }

    public BookInfo getBookInfo(String url) {
        BookInfo bookInfo = new BookInfo();
        try {
            byte[] array = download(url);
            // The text is re-encoded with the platform default charset and read back with that
            // same default, so the lines match the UTF-8 decoded page.
            String html = new String(array, "UTF-8");
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(html.getBytes())));
            String line = "";

            while ((line = reader.readLine()) != null) {


                // Each label is tested on every line, so a later matching line overwrites an
                // earlier value. A line with a label but without its end marker throws, and the
                // catch below returns the info filled only up to that line.
                if (-1 != line.indexOf("img.94201314.net")) {
                    bookInfo.setImgUrl(line.substring(line.indexOf("src='") + "src='".length(), line.indexOf("' width"))
                            .replace("img.94201314.net", "203.0.113.10:81"));
                }
                if (-1 != line.indexOf("作者")) {
                    bookInfo.setZhuoZhe(line.substring(line.indexOf("</b>") + "</b>".length(), line.indexOf("</li>")));
                }
                if (-1 != line.indexOf("状态")) {
                    bookInfo.setZhuangTai(line.substring(line.indexOf("</b>") + "</b>".length(), line.indexOf("</li>")));
                }
                if (-1 != line.indexOf("集数")) {
                    bookInfo.setJiShu(line.substring(line.indexOf("</b>") + "</b>".length(), line.indexOf("</li>")));
                }
                if (-1 != line.indexOf("更新:")) {
                    bookInfo.setGengXin(line.substring(line.indexOf("</b>") + "</b>".length(), line.indexOf("</li>")));
                }
                if (-1 != line.indexOf("收藏:</b>")) {
                    bookInfo.setShouCang(line.substring(line.indexOf("</b>") + "</b>".length(), line.indexOf("</li>")));
                }
                if (-1 != line.indexOf("评价:</b>")) {
                    bookInfo.setPingJia(line.substring(line.indexOf("#ff3300;\">") + "#ff3300;\">".length(), line.indexOf("</span>分")));
                }

                if (-1 != line.indexOf("简介")) {
                    bookInfo.setJianJie(line.substring(line.indexOf("简介</b>:") + "简介</b>:".length(), line.indexOf("</li>")));
                }

            }


        } catch (Exception e) {

        }

        return bookInfo;
    }

    public ArrayList<String> getEpisodeLinks(String url) {
        ArrayList<String> ret = new ArrayList<String>();
        try {
            byte[] array = download(url);
            String html = new String(array, "UTF-8");
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(html.getBytes())));
            String line = "";
            while ((line = reader.readLine()) != null) {


                // Stops at the first line with the volume list marker. If there is none, line is
                // null, the split throws NullPointerException and the list stays empty.
                if (-1 != line.indexOf("cVolUl")) {
                    break;
                }
            }
            String[] arr = line.split("href='");
            for (int i = 0; i < arr.length; i++) {
                if (-1 != arr[i].indexOf("' target")) {

                    // Each entry is the link and the title joined by |, the form that getChapters
                    // splits apart.
                    ret.add(arr[i].substring(0, arr[i].indexOf("' target"))
                            + "|" + arr[i].substring(arr[i].indexOf("title='") + "title='".length(), arr[i].indexOf("'>")));
                }
            }

        } catch (Exception e) {

        }
        return ret;
    }

    public ArrayList<Book> searchBooks(String name) {
        ArrayList<Book> bookList = new ArrayList<Book>();
        try {
            String url = "http://www.huhudm.com/comic/?act=search&st=" + URLEncoder.encode(name, "UTF-8");
            byte[] array = download(url);
            String html = new String(array, "UTF-8");
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(html.getBytes())));
            String line = "";
            boolean has = false;

            // 取 cComicList 所在行的下一行
            while ((line = reader.readLine()) != null) {



                // The break is checked before the marker test, so the loop exits on the line after
                // the one containing cComicList and leaves that next line in line. If the marker
                // line is the last, line is null, the split throws and bookList stays empty.
                if (has) break;

                if (-1 != line.indexOf("cComicList")) {
                    has = true;
                }
            }
            String[] arr = line.split("title='");
            for (int i = 0; i < arr.length; i++) {
                if (-1 != arr[i].indexOf("' href")) {
                    Book book = new Book();
                    // The same three values are printed to standard output before being stored.
                    System.out.println(arr[i].substring(0, arr[i].indexOf("' href")) + "|"
                            + arr[i].substring(arr[i].indexOf("ref='") + "ref='".length(), arr[i].indexOf("'><img s")) + "|"
                            + arr[i].substring(arr[i].indexOf("src='") + "src='".length(), arr[i].indexOf("'><br>"))
                    );

                    book.setBookName(arr[i].substring(0, arr[i].indexOf("' href")));
                    book.setAuthor(""); //无法获取作者问题
                    book.setAddrurl(arr[i].substring(arr[i].indexOf("ref='") + "ref='".length(), arr[i].indexOf("'><img s")));
                    book.setImgurl(arr[i].substring(arr[i].indexOf("src='") + "src='".length(), arr[i].indexOf("'><br>"))
                            .replace("img.94201314.net", "203.0.113.10:81"));
                    bookList.add(book);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookList;
    }

    //拉取并解析书籍列表
    public ArrayList<Book> fetchBookList(String url) {
        ArrayList<Book> bookList = new ArrayList<Book>();
        try {
            // download returns null once its retries fail; the String constructor then throws
            // NullPointerException, which is caught below.
            final byte[] buffer = download(url);
            String html = new String(buffer, "UTF-8");
            parseBookList(bookList, html);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookList;
    }

    public ArrayList<Chapter> getChapters(String url) {
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        ArrayList<String> episodeLinks = getEpisodeLinks(url);

        for (int i = 0; i < episodeLinks.size(); i++) {
            Chapter chapter = new Chapter();
            // A title that contains | keeps only its text before that character. An empty title
            // leaves split with one element, because trailing empty strings are dropped, and index
            // 1 then throws ArrayIndexOutOfBoundsException, which is not caught here.
            String chapterurl = episodeLinks.get(i).split("\\|")[0];
            chapter.setEpisode(episodeLinks.get(i).split("\\|")[1]);
            chapter.setUrl(chapterurl);
            chapters.add(chapter);

        }

        return chapters;
    }


    //获取地址链接的域名
    public String getDomain(String url) {
        String re = "";
        try {
            byte[] array = download(url);
            String html = new String(array, "UTF-8");
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(html.getBytes())));
            String line = "";
            while ((line = reader.readLine()) != null) {


                if (-1 != line.indexOf("hdDomain")) {
                    re = line.substring(line.indexOf("value=\"http://") + "value=\"http://".length(), line.indexOf("|http:"));
                }
            }

        } catch (Exception e) {

        }
        return re;
    }

    //获取图片名称
    public String getImageName(String url) {
        String line = "";
        try {
            byte[] array = download(url);
            String html = new String(array, "UTF-8");
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(html.getBytes())));
            while ((line = reader.readLine()) != null) {


                // Returns from the first line containing "img". If no line matches, or the page or
                // its name cannot be read, null is returned.
                if (-1 != line.indexOf("img")) {
                    return line.substring(line.indexOf("name=\"") + "name=\"".length(), line.indexOf("\" onerror"));
                }
            }

        } catch (Exception e) {
            return null;
        }
        return line;
    }

    //获取漫画的总页数
    public int getPageCount(String url) {
        int pagecount = 0;
        try {
            byte[] array = download(url);
            String html = new String(array, "UTF-8");
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(html.getBytes())));
            String line = "";
            Pattern p = Pattern.compile("\\d+");
            while ((line = reader.readLine()) != null) {


                // Takes the first run of digits on the first line containing the page marker; a
                // marker line without digits is passed over.
                if (-1 != line.indexOf("</b> 页")) {
                    Matcher matcher = p.matcher(line);
                    if (matcher.find()) {
                        pagecount = Integer.parseInt(matcher.group());
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pagecount;
    }

    // 下载网络数据
    public byte[] download(final String url) {
        // Tries up to 100 times with no pause between attempts. Each exception is printed and the
        // loop retries, and after the last failure null is returned.
        final int RETRIES = 100;
        for (int i = 0; i < RETRIES; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // HttpURLConnection.getInputStream throws for error status codes such as 404,
                // which leads to a retry. A status other than 200 that does not throw returns an
                // empty array.
                InputStream in = connection.getInputStream();

                final int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    byte[] tmp = new byte[1024];
                    int length = 0;
                    while ((length = in.read(tmp)) > 0) {
                        out.write(tmp, 0, length);
                    }
                }

                in.close();
                out.close();
                connection.disconnect();

                return out.toByteArray();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String fetchText(String url) throws UnsupportedEncodingException {
        // Unlike the other callers, a null from download is not caught here, so
        // NullPointerException reaches the caller.
        return new String(download(url), "UTF-8");
    }

}
