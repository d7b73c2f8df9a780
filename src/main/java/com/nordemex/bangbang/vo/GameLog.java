/*
 * One lesson's report from api/game/log: comment texts, rates as strings, correct and error
 * counts, per-question lists for practice and challenge, and ability scores. The tests show that
 * an empty or null rate is charted as 0 and that an empty ability_list hides the radar chart.
 */
package com.nordemex.bangbang.vo;

import java.util.List;

public class GameLog {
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
    public List<Question> practice_list;
    public List<Question> challenge_list;
    public List<Ability> ability_list;

    public static class Question {
        public int question_no;
        public int error_count;
        public String time;
    }

    public static class Ability {
        public String ability_name;
        public float ability_rate;
    }
}
