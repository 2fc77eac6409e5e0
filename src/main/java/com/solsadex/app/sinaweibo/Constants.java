/*
 * Holds the app key, redirect address and permission scope used for Sina Weibo authorization.
 */
package com.solsadex.app.sinaweibo;

/**
 * 常量
 * 
 */
public interface Constants {

    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String REDIRECT_URL = "http://wap.newsapp.example/";

    /**
     * The permission names are joined into one comma-separated string with no trailing comma.
     */
    public static final String SCOPE = "email," + "direct_messages_read," + "direct_messages_write," + "friendships_groups_read," + "friendships_groups_write,"
            + "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write";
}
