/*
 * Serializable holder for one news record, with every field kept as a String, including times,
 * numbers and jine. Getters and setters store and return values unparsed and unchecked. The fields
 * are package-private, so code in this package can also read and write them directly.
 */
package com.lanveria.model;

import java.io.Serializable;

public class NewsEntity implements Serializable{
    private static final long serialVersionUID = -4278664533978736055L;
    String news_title;
    String news_ctime;
    String news_author;
    String news_listurl;
    String news_fist_pic;
    /**
     * news_content and content are separate fields, and setting one never changes the other.
     */
    String news_content;
    String content;
    /**
     * spic and pic are likewise independent strings, and news_fist_pic is a third one.
     */
    String spic;
    String pic;
    String address;
    String number;
    String time;
    String jine;
    String news_department;
    
    
    public String getNews_title() {
        return news_title;
    }
    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }
    public String getNews_ctime() {
        return news_ctime;
    }
    public void setNews_ctime(String news_ctime) {
        this.news_ctime = news_ctime;
    }
    public String getNews_author() {
        return news_author;
    }
    public void setNews_author(String news_author) {
        this.news_author = news_author;
    }
    public String getNews_listurl() {
        return news_listurl;
    }
    public void setNews_listurl(String news_listurl) {
        this.news_listurl = news_listurl;
    }
    public String getNews_fist_pic() {
        return news_fist_pic;
    }
    public void setNews_fist_pic(String news_fist_pic) {
        this.news_fist_pic = news_fist_pic;
    }
    public String getNews_content() {
        return news_content;
    }
    public void setNews_content(String news_content) {
        this.news_content = news_content;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getSpic() {
        return spic;
    }
    public void setSpic(String spic) {
        this.spic = spic;
    }
    public String getPic() {
        return pic;
    }
    public void setPic(String pic) {
        this.pic = pic;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getNumber() {
        return number;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getJine() {
        return jine;
    }
    public void setJine(String jine) {
        this.jine = jine;
    }
    public String getNews_department() {
        return news_department;
    }
    public void setNews_department(String news_department) {
        this.news_department = news_department;
    }
    
    
}
