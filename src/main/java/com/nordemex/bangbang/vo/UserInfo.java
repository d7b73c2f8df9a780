/*
 * A student's info from api/user/info: semester type, three enable flags, the current level and
 * all levels, each level carrying its own H5 page URL.
 */
package com.nordemex.bangbang.vo;

import java.util.List;

public class UserInfo {
    public int semester_type;
    public boolean enable_xb;
    public boolean enable_zb;
    public boolean enable_db;
    public Level current_level;
    public List<Level> level_list;

    public static class Level {
        public int level_no;
        public String level_name;
        public boolean active;
        public String h5_url;
    }
}
