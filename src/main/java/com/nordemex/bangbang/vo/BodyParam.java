/*
 * JSON request bodies for the SMS, register, reset-password and update endpoints; Gson uses field
 * names verbatim as keys, so renaming a field changes the key sent.
 */
package com.nordemex.bangbang.vo;

public class BodyParam {

    public static class SendVerCode {
        public String mobile;
        public int type;
    }

    public static class RegisterRequest {
        public String mobile;
        public String vcode;
        public String pswd;
    }

    public static class ResetPasswordRequest {
        public String mobile;
        public String vcode;
        public String pwsd;
    }

    public static class UpdateUserRequest {
        public String uid;
        public String name;
        public String code_person_sex;
        public String birthday;
        public String code_class_t1;
    }
}
