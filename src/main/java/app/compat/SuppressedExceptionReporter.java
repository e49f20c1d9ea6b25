/*
 * Adds one throwable to another's suppressed list after checking that neither is null. It calls
 * Throwable.addSuppressed directly when the Android SDK level is 19 or higher, or when the level
 * is unknown, and otherwise hands the pair to the PlatformSupport superclass. The level is read by
 * reflection only once, in the nested holder's static initializer, which runs on the first call to
 * isSdkAtLeast.
 */
package app.compat;

import checks.NullChecks;
import java.lang.reflect.Field;
import platform.PlatformSupport;

public class SuppressedExceptionReporter extends PlatformSupport {
    // Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive.
    private static final class SdkVersionHolder {
        public static final SdkVersionHolder instance = new SdkVersionHolder();
        
        public static final Integer sdkInt;
        
        static {
            Integer version;
            
            // Any Throwable ends the lookup, for example ClassNotFoundException when the class is
            // absent, and the level is then left as null.
            try {
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                Field sdkIntField = versionClass.getField("SDK_INT");
                // SDK_INT is a static field, so it is read with a null receiver.
                Object value = sdkIntField.get(null /* obj */);
                version = value instanceof Integer
                        ? (Integer) value
                        : null;
            } catch (Throwable ignored) {
                version = null;
            }
            
            // A zero or negative value also becomes null, so isSdkAtLeast treats it as unknown and
            // returns true.
            sdkInt = version != null && version > 0
                    ? version
                    : null;
        }
    }
    
    // An unknown SDK level counts as supported.
    private boolean isSdkAtLeast(int level) {
        Integer sdkInt = SdkVersionHolder.sdkInt;
        
        if (sdkInt == null) {
            return true;
        }
        
        return sdkInt >= level;
    }
    
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        NullChecks.checkParameterNotNull(cause, "cause");
        NullChecks.checkParameterNotNull(exception, "exception");
        
        // For example, SDK_INT 18 goes to the superclass, while 19, 30 or an unreadable level
        // calls the Throwable method.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
