/*
 * Integer resource IDs for the prompts the SDK shows during per-service sign-in, history selection
 * and page-load waits.
 */
package com.quavatix.accountmeter.sdk;

public final class R$string {
    public static int sp_amazon_uk_keep_me_signed_in_banner_desc = 2131952129;
    public static int sp_amazon_uk_please_login = 2131952130;
    public static int sp_amazon_uk_waiting_for_page_to_load = 2131952131;
    public static int sp_disney_please_login = 2131952132;
    public static int sp_disney_switching_to_desktop_browser = 2131952133;
    public static int sp_disney_waiting_for_page_to_load = 2131952134;
    public static int sp_netflix_please_login = 2131952135;
    public static int sp_netflix_select_viewing_history = 2131952136;
    public static int sp_netflix_waiting_for_page_to_load = 2131952137;
    public static int sp_youtube_please_login = 2131952138;
    public static int sp_youtube_waiting_for_page_to_load = 2131952139;

    private R$string() {
    }
}
