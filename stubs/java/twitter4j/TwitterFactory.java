// Stands in for Twitter4J's TwitterFactory (the Twitter client): called members only.
package twitter4j;

public class TwitterFactory {
    private static final Twitter TWITTER = new Twitter();

    public static Twitter getSingleton() {
        return TWITTER;
    }
}
