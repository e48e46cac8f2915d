/*
 * Prefixes each message with a fixed name: name cam and message ready give cam|ready.
 */
package unnamed;

/**
 * Builds a log report: the reporting part's name, then the message, separated by '|'.
 */
public class LogPayloadBuilder {
    private final String name;

    public LogPayloadBuilder(String name) {
        this.name = name;
    }

    public String build(String message) {
        return name + "|" + message;
    }
}
