/*
 * Stand-in for the comic site that ComicScraper reads (the real site cannot be reached from here).
 * It serves a small catalogue read from a data file (stubs/comics.txt) and builds every page from it
 * in the shapes that the scraper's string cuts read. The scraper reaches it as its HTTP proxy:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so the scraper's fixed addresses stay as they are.
 * Run alone: java stubs/site/ComicSite.java [port] [catalogue]
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ComicSite {

    static final String SITE = "http://www.huhudm.com";
    // Ten letters that stand for the digits 0 to 9, then the separator between numbers.
    static final String KEY = "qwertyuiopz";
    static final Pattern COMIC = Pattern.compile("/comic/(\\d+)/");
    static final Pattern PAGE = Pattern.compile("/page(\\d+)_(\\d+)/(\\d+)\\.html");

    // One comic a line: id|name|author|status|updated|favourites|rating|intro|title:pages|title:pages...
    private final List<String[]> comics = new ArrayList<>();
    private final HttpServer server;

    public ComicSite(int port, Path catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue, UTF_8)) {
            if (!line.isBlank()) {
                comics.add(line.split("\\|"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ComicSite site = new ComicSite(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Path.of(args.length > 1 ? args[1] : "stubs/comics.txt"));
        System.out.println("comic site stand-in listening on port " + site.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String page = page(exchange.getRequestURI());
        byte[] body = (page == null ? "not found" : page).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String page(URI uri) {
        String path = uri.getPath();
        String query = uri.getRawQuery();
        if (path.startsWith("/top/")) {
            return topList();
        }
        if (path.equals("/comic/") && query != null && query.startsWith("act=search&st=")) {
            return search(URLDecoder.decode(query.substring("act=search&st=".length()), UTF_8));
        }
        Matcher m = COMIC.matcher(path);
        if (m.matches()) {
            String[] comic = comic(m.group(1));
            return comic == null ? null : details(comic);
        }
        m = PAGE.matcher(path);
        if (m.matches()) {
            return chapterPage(comic(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        return null;
    }

    private String[] comic(String id) {
        for (String[] comic : comics) {
            if (comic[0].equals(id)) {
                return comic;
            }
        }
        return null;
    }

    private static String url(String[] comic) {
        return SITE + "/comic/" + comic[0] + "/";
    }

    private static String cover(String[] comic) {
        return "http://img.94201314.net/comicui/" + comic[0] + ".jpg";
    }

    private String topList() {
        StringBuilder html = new StringBuilder("<html><body><div class='cTopList'>\n");
        for (String[] c : comics) {
            html.append("<a href='").append(url(c)).append("'><img src='").append(cover(c)).append("' hspace=5></a>")
                    .append("<a href='").append(url(c)).append("' ><span class='cComicTitle'>").append(c[1])
                    .append("</span></a><span class='cComicAuthor'>").append(c[2])
                    .append("</span><span class='cComicRating'>").append(String.format("%-6.6s", "评分" + c[6]))
                    .append(c[4]).append("</span><div class='cComicMemo'>").append(c[7]).append("</div>\n");
        }
        return html.append("</div></body></html>\n").toString();
    }

    private String search(String term) {
        StringBuilder html = new StringBuilder("<html><body>\n<div class='cComicList'>\n");
        for (String[] c : comics) {
            if (c[1].contains(term)) {
                html.append("<a title='").append(c[1]).append("' href='").append(url(c)).append("'><img src='")
                        .append(cover(c)).append("'><br>").append(c[1]).append("</a>");
            }
        }
        return html.append("\n</div></body></html>\n").toString();
    }

    private String details(String[] c) {
        StringBuilder chapters = new StringBuilder();
        for (int ch = 1; ch < c.length - 7; ch++) {
            String title = c[7 + ch].substring(0, c[7 + ch].lastIndexOf(':'));
            chapters.append("<li><a href='").append(SITE).append("/page").append(c[0]).append('_').append(ch)
                    .append("/1.html' target='_blank' title='").append(title).append("'>").append(title).append("</a></li>");
        }
        return "<html><head><title>" + c[1] + "</title></head><body>\n"
                + "<div class='cDefaultImg'><img src='" + cover(c) + "' width=180 height=240></div>\n"
                + "<ul class='cInfo'>\n"
                + "<li><b>作者:</b>" + c[2] + "</li>\n"
                + "<li><b>状态:</b>" + c[3] + "</li>\n"
                + "<li><b>集数:</b>" + (c.length - 8) + "</li>\n"
                + "<li><b>更新:</b>" + c[4] + "</li>\n"
                + "<li><b>收藏:</b>" + c[5] + "</li>\n"
                + "<li><b>评价:</b><span style=\"color:#ff3300;\">" + c[6] + "</span>分</li>\n"
                + "<li><b>简介</b>:" + c[7] + "</li>\n"
                + "</ul>\n<ul class='cVolUl'>" + chapters + "</ul>\n</body></html>\n";
    }

    private String chapterPage(String[] c, int ch, int page) {
        if (c == null || ch < 1 || 7 + ch >= c.length) {
            return null;
        }
        int count = Integer.parseInt(c[7 + ch].substring(c[7 + ch].lastIndexOf(':') + 1));
        if (page < 1 || page > count) {
            return null;
        }
        String image = "/" + c[0] + "/" + ch + "/" + String.format("%03d", page) + ".jpg";
        return "<html><head><title>" + c[1] + "</title></head><body>\n"
                + "<input type=\"hidden\" id=\"hdDomain\" value=\"http://pic.94201314.net|http://pic2.94201314.net\" />\n"
                + "<div class='cPageCount'>共<b>" + count + "</b> 页, 第" + page + "页</div>\n"
                + "<img id=\"comicpic\" name=\"" + encode(image) + "\" onerror=\"this.src='/err.jpg'\" />\n"
                + "</body></html>\n";
    }

    // Each code point in decimal, its digits written with KEY's first ten letters and joined by its
    // eleventh, then KEY, then a tail whose last letter gives its length: 'a' (1) adds one character before it.
    static String encode(String path) {
        StringBuilder out = new StringBuilder();
        path.codePoints().forEach(cp -> {
            if (out.length() > 0) {
                out.append(KEY.charAt(10));
            }
            for (char digit : Integer.toString(cp).toCharArray()) {
                out.append(KEY.charAt(digit - '0'));
            }
        });
        return out + KEY + "xa";
    }
}
