package app.dbmonitor;

/**
 * Names the source of a 3S query error in the log.
 */
final class ErrorReporter {
}
