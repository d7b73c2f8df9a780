/*
 * Level list from api/level/list; each level holds its lessons and phase reports with finished
 * flags and report URLs, and these types are Serializable so they can be passed as Intent extras.
 */
package com.nordemex.bangbang.vo;

import java.io.Serializable;
import java.util.List;

public class LevelInfo {
    public List<Level> level_list;

    public static class Level implements Serializable {
        public int level_no;
        public String level_name;
        public boolean active;
        public List<Lesn> lesn_list;
        public List<PhaseReport> phase_report_list;
    }

    public static class Lesn implements Serializable {
        public int lesn_id;
        public String lesn_name;
        public boolean is_finish;
        public String report_url;
    }

    public static class PhaseReport implements Serializable {
        public String phase_name;
        public boolean is_finish;
        public String report_url;
    }
}
