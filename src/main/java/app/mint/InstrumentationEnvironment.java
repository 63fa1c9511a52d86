/*
 * Lets an object supplied at run time report whether instrumentation is active.
 */
package app.mint;

public interface InstrumentationEnvironment
{
    boolean isActive();
}
