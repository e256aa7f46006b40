package app.dbmonitor;

/**
 * Names the source of a 3S query error in the log; it holds the state it reports on.
 */
final class ErrorReporter {
    private final AppState state;

    ErrorReporter(AppState state) {
        this.state = state;
    }
}
