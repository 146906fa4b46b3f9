/*
 * Checks under Robolectric what happens when an exception escapes a thread: it expects a log entry
 * under tag "__App" carrying that throwable and the thread name, and a call to System.exit with
 * status 0. A temporary security manager records the exit status and throws instead of ending the
 * JVM, and the finally block restores the previous manager before the assertions run.
 */
package vvv.locationtracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtExceptionIsLoggedAndTheProcessExits() throws InterruptedException {
        IllegalStateException crash = new IllegalStateException("boom");
        // -1 stays if checkExit is never called, so the assertion of 0 fails instead of passing on
        // a default value.
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        // Under Java 17 a security manager can stop System.exit and tell its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw crash;
            }, "worker");
            thread.start();
            thread.join();
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
        assertTrue(ShadowLog.getLogsForTag("__App").stream().anyMatch(log -> log.throwable == crash && log.msg.contains("worker")));
    }
}
