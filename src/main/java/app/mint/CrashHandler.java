/*
 * Handles uncaught exceptions. It renders the stack trace to text, sends it once to each
 * destination in MintContext.destinations, writes and flushes it through MintLogs, and asks
 * PingTracker to force a ping on the next start. When MintCore.reporter is set, it also receives
 * the throwable wrapped in an Exception. After a three-second pause, the handler passed to the
 * constructor handles the same crash.
 */
package app.mint;

import java.io.PrintWriter;
import java.io.StringWriter;

class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * This is the handler that receives every crash last; it must be non-null, or the final
     * delegation throws.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    public CrashHandler(final Thread.UncaughtExceptionHandler mExceptionHandler) {
        this.defaultHandler = mExceptionHandler;
    }
    
    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        final StringWriter result = new StringWriter();
        // printStackTrace writes the full trace, including any causes, into the StringWriter as
        // one string.
        e.printStackTrace(new PrintWriter(result));
        final BaseFragment fragment = new BaseFragment((byte)0, result.toString(), (byte)1, null);
        for (final Destination destination : MintContext.destinations.getAll()) {
            new ReportSender(destination, (byte)1, fragment.getContent(), null).send();
        }
        fragment.setHandled(true);
        MintLogs.write(fragment.getContent());
        MintLogs.flush();
        PingTracker.requestForcePingOnNextStart();
        final ExceptionReporter reporter = MintCore.reporter;
        if (reporter != null) {
            reporter.report(new Exception(e));
        }
        // Wait before handing the crash on to the previous handler.
        try {
            Thread.sleep(3000L);
        }
        catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        this.defaultHandler.uncaughtException(t, e);
    }
}
