/*
 * Wraps twitter4j calls that use an OAuth token pair saved in SharedPreferences: one checks
 * whether the pair still works, and the other posts a status update. Each call builds its own
 * SSL-enabled Twitter client from the stored keys, so no client or state is shared between calls.
 */
package com.twitter.android;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {

    public static boolean isAuthenticated(SharedPreferences prefs) {
        boolean rtn=true;
        // Missing keys fall back to empty strings rather than null.
        String token=prefs.getString("oauth_token", "");
        String secret=prefs.getString("oauth_token_secret", "");

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setUseSSL(true);

        AccessToken accessToken = new AccessToken(token, secret);
        Twitter twitter = new TwitterFactory(cb.build()).getInstance();
        twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(accessToken);

        // The stored token is valid if the account settings can be fetched
        try{
            twitter.getAccountSettings();
        }catch(TwitterException te){
            // Any TwitterException, including a network failure, is reported as not authenticated.
            rtn=false;
        }
        return rtn;
    }

    public static void sendTweet(SharedPreferences prefs,String msg) throws Exception {
        String token=prefs.getString("oauth_token", "");
        String secret=prefs.getString("oauth_token_secret", "");

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setUseSSL(true);

        AccessToken accessToken = new AccessToken(token, secret);
        Twitter twitter = new TwitterFactory(cb.build()).getInstance();
        twitter.setOAuthConsumer("YOUR_CONSUMER_KEY",
                "YOUR_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(accessToken);

        // Nothing is caught here, so a failed post reaches the caller through the declared
        // Exception.
        twitter.updateStatus(msg);
    }
}
