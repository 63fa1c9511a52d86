/*
 * Receives an exception to report; MintCore's default writes its stack trace.
 */
package app.mint;

public interface ExceptionReporter
{
    void report(Exception e);
}
