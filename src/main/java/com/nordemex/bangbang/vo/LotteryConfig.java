/*
 * Server flag for whether the lottery button is shown.
 */
package com.nordemex.bangbang.vo;

public class LotteryConfig {
    public boolean show_btn;
}
