/*
 * Reports events at a severity level with any number of subjects.
 */
package unnamed;

public interface EventHandler {
    int LEVEL_INFO = 0;
    int LEVEL_WARN = 1;
    int LEVEL_ERROR = 2;

    void handle(int level, Object ... subject);
}
