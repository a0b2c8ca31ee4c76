package stubhost;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import stubmedia.MediaStoreProvider;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in set-up shared by the start command and the tests: the local server stand-in on its
 * fixed port, the MediaStore stand-in over a folder, and the device's network switch.
 */
public final class Host {

    private static StubServer server;

    private Host() {
    }

    public static void serverUp() {
        if (server != null) return;
        try {
            server = StubServer.start(StubServer.DEFAULT_PORT, new File(StubServer.DEFAULT_DATA_DIR));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void serverDown() {
        if (server != null) server.stop();
        server = null;
    }

    public static void media(File folder) {
        MediaStoreProvider.install(folder);
    }

    /** Without a network the device reports no active network, as the app checks it. */
    public static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
