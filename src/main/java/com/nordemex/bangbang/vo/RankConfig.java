/*
 * Server flag for whether the ranking button is shown.
 */
package com.nordemex.bangbang.vo;

public class RankConfig {
    public boolean show_btn;
}
