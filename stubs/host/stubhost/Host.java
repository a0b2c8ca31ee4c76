package stubhost;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.Video.Magic.v.FlyVideo.Services.Constent_ServiceCall_Module;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jakarta.mail.internet.MimeMessage;

import stubmedia.MediaStoreProvider;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in set-up shared by the start command and the tests: the local server stand-in on its
 * fixed port with the mail server stand-in, the MediaStore stand-in over a folder, and the device's
 * network switch.
 */
public final class Host {

    private static StubServer server;
    private static GreenMail mail;

    private Host() {
    }

    public static void serverUp() {
        if (server != null) return;
        try {
            server = StubServer.start(StubServer.DEFAULT_PORT, new File(StubServer.DEFAULT_DATA_DIR));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mailUp();
    }

    /**
     * The mail server stand-in (GreenMail's SMTP) on this machine at the port EmailSender uses; the
     * mail host name EmailSender picks maps here through the JVM's hosts file (surefire's argLine).
     * Its one account is the sender and password the native-lib settings give.
     */
    private static void mailUp() {
        mail = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser(Constent_ServiceCall_Module.sender, Constent_ServiceCall_Module.sender,
                Constent_ServiceCall_Module.pass);
        mail.start();
    }

    /** The mails the mail server stand-in has received since it started. */
    public static MimeMessage[] mails() {
        return mail.getReceivedMessages();
    }

    public static void serverDown() {
        if (server != null) server.stop();
        server = null;
        if (mail != null) mail.stop();
        mail = null;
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
