/*
 * Response of login, register, reset and update calls: the account's students, each with id, name,
 * avatar, sex, birthday, class code and source; saved whole as JSON by ZyoSharePreference.
 */
package com.nordemex.bangbang.vo;

import java.util.List;

public class LoginModel {
    public List<Student> stud_list;

    public List<Student> getStudentList() {
        return stud_list;
    }

    public static class Student {
        public String uid;
        public String name;
        public String avatar_url;
        public String code_person_sex;
        public String birthday;
        public String code_class_t1;
        public String source;

        public String getStudentName() {
            return name;
        }
    }
}
