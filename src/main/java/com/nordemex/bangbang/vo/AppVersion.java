/*
 * Latest release info from the server; version_no is compared with the installed one.
 */
package com.nordemex.bangbang.vo;

public class AppVersion {
    public int version_no;
    public String version_name;
    public String desc;
    public boolean is_force_update;
    public String version_path;
}
