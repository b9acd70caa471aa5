// Stands in for Twitter4J's Twitter (the Twitter client): a social service, not rebuilt; every
// post is refused.
package twitter4j;

public class Twitter {
    public void updateStatus(String status) throws TwitterException {
        throw new TwitterException("no Twitter service here");
    }
}
