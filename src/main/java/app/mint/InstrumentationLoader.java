/*
 * Finds an instrumentation environment at run time through reflection, so there is no compile-time
 * dependency on its class. loadEnvironment looks up a fixed class name, calls that class's
 * no-argument getInstance method, and returns the result only if it implements
 * InstrumentationEnvironment. Every failure along the way is logged and returns null, so callers
 * must handle a null result.
 */
package app.mint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InstrumentationLoader
{
    public static InstrumentationEnvironment loadEnvironment() {
        final Class<?> clazz;
        try {
            // A missing class is logged only through logInfo, which stays silent unless debug
            // output is on.
            clazz = Class.forName("com.splunk.mint.instrumentation.Environment");
        }
        catch (ClassNotFoundException ex) {
            MintLogger.logInfo("Instrumentation Environment object can not be located in this runtime");
            return null;
        }
        Method method;
        try {
            method = clazz.getMethod("getInstance");
        }
        catch (NoSuchMethodException e) {
            MintLogger.logWarning("Instrumentation Environment object is not implementing method:getInstance e: " + e);
            e.printStackTrace();
            return null;
        }
        Object invoke;
        try {
            // The null receiver means getInstance is called as a static method, and any exception
            // it throws arrives wrapped in InvocationTargetException.
            invoke = method.invoke(null, new Object[0]);
        }
        catch (InvocationTargetException e) {
            MintLogger.logWarning("Instrumentation Environment:getInstance invocation failed e: " + e);
            e.printStackTrace();
            return null;
        }
        catch (IllegalAccessException e) {
            MintLogger.logWarning("Instrumentation Environment object:getInstance invocation failed e: " + e);
            e.printStackTrace();
            return null;
        }
        if (invoke instanceof InstrumentationEnvironment) {
            return (InstrumentationEnvironment)invoke;
        }
        MintLogger.logWarning("Instrumentation Environment object is not implementing interface:" + InstrumentationEnvironment.class.toString());
        return null;
    }
}
