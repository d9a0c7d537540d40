/*
 * Wrapper whose "tweets" key holds the list of tweets.
 */
package com.selnozo.rmn_grandpalais.model;

import java.util.List;

public class ExhibitionTweets {

    public List<ExhibitionTweet> tweets;

}
