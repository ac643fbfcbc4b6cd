package pro.launcher8.slik;

import com.parse.ParseReset;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/** The application under Robolectric: after each test, Parse is reset as a new process has it. */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ParseReset.reset();
    }
}
