/*
 * Holds the details of one comic that getBookInfo returns: a cover address and seven other
 * strings, each null until set. For a comic the site does not know, the test expects an object
 * whose getZhuoZhe is null, not a null result.
 */
package com.brisarix.app.manhua.bean;

public class BookInfo {

    private String imgUrl;
    private String zhuoZhe;
    private String zhuangTai;
    /**
     * Numbers stay strings here, as do shouCang and pingJia: the test expects "2", "15230" and
     * "9.6".
     */
    private String jiShu;
    private String gengXin;
    private String shouCang;
    private String pingJia;
    private String jianJie;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getZhuoZhe() {
        return zhuoZhe;
    }

    public void setZhuoZhe(String zhuoZhe) {
        this.zhuoZhe = zhuoZhe;
    }

    public String getZhuangTai() {
        return zhuangTai;
    }

    public void setZhuangTai(String zhuangTai) {
        this.zhuangTai = zhuangTai;
    }

    public String getJiShu() {
        return jiShu;
    }

    public void setJiShu(String jiShu) {
        this.jiShu = jiShu;
    }

    public String getGengXin() {
        return gengXin;
    }

    public void setGengXin(String gengXin) {
        this.gengXin = gengXin;
    }

    public String getShouCang() {
        return shouCang;
    }

    public void setShouCang(String shouCang) {
        this.shouCang = shouCang;
    }

    public String getPingJia() {
        return pingJia;
    }

    public void setPingJia(String pingJia) {
        this.pingJia = pingJia;
    }

    public String getJianJie() {
        return jianJie;
    }

    public void setJianJie(String jianJie) {
        this.jianJie = jianJie;
    }
}
