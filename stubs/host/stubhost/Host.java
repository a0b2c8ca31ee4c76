package stubhost;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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

    /** Writes a solid-colour JPEG photo, as a camera would leave one in a folder. */
    public static File photo(File file, int color) {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Copies a sound of the test resources (media/song.mp3, media/tone.wav) into a folder. */
    public static File sound(File folder, String name) {
        folder.mkdirs();
        File file = new File(folder, name);
        try (InputStream in = Host.class.getResourceAsStream("/media/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Without a network the device reports no active network, as the app checks it. */
    public static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
