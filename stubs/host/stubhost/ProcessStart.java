package stubhost;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Host stand-in: each test is a new process of the app, but Robolectric runs them all in one JVM,
 * where AndroidX keeps process-wide state in statics. Before each test's Application is created
 * this gives them the state of a new process: the process lifecycle counts no activity and has no
 * observer, and FileProvider has no roots cached from an earlier test's storage folders.
 * Registered for Robolectric in META-INF/services.
 */
public class ProcessStart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
        set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(owner));
        set(FileProvider.class, null, "sCache", new HashMap<>());
    }

    private static void set(Class<?> cls, Object owner, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
