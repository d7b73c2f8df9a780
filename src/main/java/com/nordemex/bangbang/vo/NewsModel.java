/*
 * News list response; each item has a title, issue time, image path and page URL.
 */
package com.nordemex.bangbang.vo;

import java.util.List;

public class NewsModel {
    public List<News> news_list;

    public static class News {
        public String news_title;
        public String issue_time;
        public String news_img;
        public String news_url;
    }
}
