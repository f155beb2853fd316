/*
 * Holds one comic as an entry of the top list or of search results: five strings, each null until
 * its setter runs, with no checks or conversions.
 */
package com.brisarix.app.manhua.bean;

public class Book {

    private String bookName;
    private String author;
    /**
     * The comic's details address, such as SITE/comic/2041/ in the test, which getBookInfo and
     * getChapters take.
     */
    private String addrurl;
    private String updateTime;
    private String imgurl;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAddrurl() {
        return addrurl;
    }

    public void setAddrurl(String addrurl) {
        this.addrurl = addrurl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
