/*
 * Stand-in for the app's server, written for this project: the server's data (loaded from
 * /seed.json, kept in memory). Plain public fields, mapped by Gson, so tests can read or adjust it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class Seed {
    public int semester_type;
    public String report_base;
    public List<Account> accounts = new ArrayList<>();
    public List<Level> levels = new ArrayList<>();
    public List<Result> results = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public AppVersion app_version;
    public Config lottery;
    public Config rank;

    public static class Account {
        public String account;
        public String password;
        public String login_type;
        public List<Student> stud_list = new ArrayList<>();
    }

    public static class Student {
        public String uid;
        public String name;
        public String avatar_url;
        public String code_person_sex;
        public String birthday;
        public String code_class_t1;
        public String source;
    }

    public static class Level {
        public int level_no;
        public String level_name;
        public String h5_url;
        public List<Lesson> lesn_list = new ArrayList<>();
        public List<Phase> phase_report_list = new ArrayList<>();
    }

    public static class Lesson {
        public int lesn_id;
        public String lesn_name;
    }

    public static class Phase {
        public String phase_name;
        public List<Integer> lesn_ids = new ArrayList<>();
    }

    /** One recorded lesson result of a student: the GameLog fields plus whose and which lesson. */
    public static class Result {
        public String uid;
        public int level_no;
        public int lesn_id;
        public String lesn_name;
        public String practice_text;
        public String challenge_text;
        public String practice_rate;
        public String challenge_rate;
        public int practice_correct;
        public int practice_error;
        public int challenge_correct;
        public int challenge_error;
        public String total_time;
        public String avg_time;
        public List<Question> practice_list = new ArrayList<>();
        public List<Question> challenge_list = new ArrayList<>();
        public List<Ability> ability_list = new ArrayList<>();
    }

    public static class Question {
        public int question_no;
        public int error_count;
        public String time;
    }

    public static class Ability {
        public String ability_name;
        public float ability_rate;
    }

    public static class News {
        public String news_title;
        public String issue_time;
        public String news_img;
        public String news_url;
    }

    public static class AppVersion {
        public int version_no;
        public String version_name;
        public String desc;
        public boolean is_force_update;
        public String file;
    }

    public static class Config {
        public boolean show_btn;
    }
}
