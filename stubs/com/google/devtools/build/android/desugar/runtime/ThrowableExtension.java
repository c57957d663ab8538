/*
 * Stand-in for the desugar runtime's ThrowableExtension, which the Android build tools put in
 * place of Throwable.printStackTrace for old devices. On Java 17 the plain call does the job.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
