package unnamed;

/**
 * Process-wide purchase state: whether a subscription was bought in this run.
 */
public class AppStatus {
    public static boolean subscribed = false;
}
