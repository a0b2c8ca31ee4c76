package app.kit.core.lib.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.Video.Magic.v.FlyVideo.Activity.StartActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The default handler of uncaught exceptions: instead of the system's crash dialog the app starts
 * again at StartActivity, which gets is_error=true and the stack trace under "error" and sends
 * them to the error log. The crashed process then ends.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private Context context;

    public CrashReporter(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));

        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("is_error", true);
        intent.putExtra("error", trace.toString());
        // A fresh task, since the crashed one goes away with the process.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        Process.killProcess(Process.myPid());
    }
}
