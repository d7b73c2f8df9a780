/*
 * Stand-in for the app's server, written for this project: the server's data, loaded from /seed.json
 * and kept in memory. Plain public fields mapped by Gson, so tests can read or adjust them.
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
    public Config lottery, rank;

    public static class Account {
        public String account, password, login_type;
        public List<Student> stud_list = new ArrayList<>();
    }

    public static class Student {
        public String uid, name, avatar_url, code_person_sex, birthday, code_class_t1, source;
    }

    public static class Level {
        public int level_no;
        public String level_name, h5_url;
        public List<Lesson> lesn_list = new ArrayList<>();
        public List<Phase> phase_report_list = new ArrayList<>();
    }

    public static class Lesson { public int lesn_id; public String lesn_name; }

    /** A phase report, finished once all of its lessons are. */
    public static class Phase {
        public String phase_name;
        public List<Integer> lesn_ids = new ArrayList<>();
    }

    /** One recorded lesson result of a student: whose and which lesson, plus the GameLog fields. */
    public static class Result {
        public String uid;
        public int level_no, lesn_id;
        public String lesn_name, practice_text, challenge_text, practice_rate, challenge_rate, total_time, avg_time;
        public int practice_correct, practice_error, challenge_correct, challenge_error;
        public List<Question> practice_list = new ArrayList<>(), challenge_list = new ArrayList<>();
        public List<Ability> ability_list = new ArrayList<>();
    }

    public static class Question { public int question_no, error_count; public String time; }

    public static class Ability { public String ability_name; public float ability_rate; }

    public static class News { public String news_title, issue_time, news_img, news_url; }

    public static class AppVersion {
        public int version_no;
        public String version_name, desc, file;
        public boolean is_force_update;
    }

    public static class Config { public boolean show_btn; }
}
