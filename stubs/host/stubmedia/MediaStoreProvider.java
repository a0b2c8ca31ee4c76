package stubmedia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Android's MediaStore provider (Robolectric has none; not part of the app): the
 * {@code media} authority over one folder. On creation it lists the pictures (jpg, jpeg, png),
 * GIFs, videos (mp4) and audio (mp3, wav) found in the folder and its sub-folders (hidden ones
 * skipped) in an in-memory SQLite table, so queries of the Images, Video, Audio and Files content
 * URIs take the usual columns, selection, selection arguments and sort order. Inserts add a row
 * (the missing columns filled from the DATA file); deletes, by the URI's id or by selection, drop
 * the rows and their files, as MediaStore does. A video's duration is read from its MP4 header, as
 * the device's media scanner does, and handed to Robolectric's {@link MediaMetadataRetriever}, which
 * reads no file by itself.
 * <p>
 * The folder comes from {@link #setFolder(File)}, else the system property {@code stubmedia.folder}.
 * {@link #install(File)} registers the provider under Robolectric.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static File folder;

    private SQLiteDatabase db;

    /** Sets the folder the next created provider lists. */
    public static void setFolder(File dir) {
        folder = dir;
    }

    /** Lists the folder and registers the provider for the {@code media} authority (Robolectric). */
    public static MediaStoreProvider install(File dir) {
        setFolder(dir);
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.MediaColumns.DATA + " TEXT, "
                + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                + MediaStore.MediaColumns.TITLE + " TEXT, "
                + MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                + MediaStore.MediaColumns.BUCKET_ID + " INTEGER, "
                + MediaStore.MediaColumns.DATE_ADDED + " INTEGER, "
                + MediaStore.MediaColumns.DATE_MODIFIED + " INTEGER, "
                + MediaStore.MediaColumns.DATE_TAKEN + " INTEGER, "
                + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                + MediaStore.MediaColumns.SIZE + " INTEGER, "
                + MediaStore.MediaColumns.DURATION + " INTEGER, "
                + MediaStore.MediaColumns.ARTIST + " TEXT, "
                + MediaStore.MediaColumns.ALBUM + " TEXT, "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " INTEGER)");
        String dir = folder != null ? folder.getPath() : System.getProperty("stubmedia.folder");
        if (dir != null) {
            scan(new File(dir));
        }
        return true;
    }

    private void scan(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                scan(child);
            } else if (mimeType(child.getName()) != null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, child.getAbsolutePath());
                db.insert(TABLE, null, fill(values, 0));
            }
        }
    }

    /** Fills the columns values lacks from its DATA file; mediaType 0 takes the file's kind. */
    private static ContentValues fill(ContentValues values, int mediaType) {
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        String name = file.getName();
        File parent = file.getAbsoluteFile().getParentFile();
        String mime = mimeType(name);
        long modified = file.lastModified();
        putIfAbsent(values, MediaStore.MediaColumns.DISPLAY_NAME, name);
        putIfAbsent(values, MediaStore.MediaColumns.TITLE,
                name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        putIfAbsent(values, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent != null ? parent.getName() : "");
        putIfAbsent(values, MediaStore.MediaColumns.BUCKET_ID,
                parent != null ? parent.getPath().toLowerCase(Locale.ROOT).hashCode() : 0);
        putIfAbsent(values, MediaStore.MediaColumns.DATE_ADDED, modified / 1000);
        putIfAbsent(values, MediaStore.MediaColumns.DATE_MODIFIED, modified / 1000);
        putIfAbsent(values, MediaStore.MediaColumns.DATE_TAKEN, modified);
        putIfAbsent(values, MediaStore.MediaColumns.MIME_TYPE, mime);
        putIfAbsent(values, MediaStore.MediaColumns.SIZE, file.length());
        if (mediaType == 0) {
            mediaType = mediaType(values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        }
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            putIfAbsent(values, MediaStore.MediaColumns.ARTIST, MediaStore.UNKNOWN_STRING);
            putIfAbsent(values, MediaStore.MediaColumns.ALBUM, parent != null ? parent.getName() : "");
        }
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            readDuration(values);
        }
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        return values;
    }

    /** Fills DURATION when absent and gives the retriever the file's duration in ms, if it is an MP4. */
    private static void readDuration(ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        try {
            MovieBox movie = MP4Util.parseMovie(new File(path));
            long duration = movie.getDuration() * 1000 / movie.getTimescale();
            putIfAbsent(values, MediaStore.MediaColumns.DURATION, duration);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(duration));
        } catch (Exception e) {
            // Not an MP4 (no movie header): the scanner leaves the duration unknown.
        }
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (values.containsKey(key)) {
            return;
        }
        if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else {
            values.put(key, (String) value);
        }
    }

    /** The MIME type of the kinds listed, null for any other file. */
    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "mp4":
                return "video/mp4";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/x-wav";
            default:
                return null;
        }
    }

    private static int mediaType(String mime) {
        if (mime == null) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        } else if (mime.startsWith("image/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mime.startsWith("video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (mime.startsWith("audio/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /**
     * The media type a URI's collection holds (content://media/VOLUME/images|video|audio/media[/ID]),
     * 0 for the Files collection (content://media/VOLUME/file[/ID]).
     */
    private static int collectionType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String collection = segments.size() > 1 ? segments.get(1) : "";
        switch (collection) {
            case "images":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "video":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case "audio":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            default:
                return 0;
        }
    }

    /** The row id a URI ends in, -1 when it names a whole collection. */
    private static long rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int idIndex = collectionType(uri) == 0 ? 2 : 3;
        return segments.size() > idIndex ? Long.parseLong(segments.get(idIndex)) : -1;
    }

    /** The URI's collection and id as a WHERE clause ANDed with selection; args to match. */
    private static String where(Uri uri, String selection, List<String> args) {
        StringBuilder where = new StringBuilder("1");
        int type = collectionType(uri);
        if (type != 0) {
            where.append(" AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?");
            args.add(String.valueOf(type));
        }
        long id = rowId(uri);
        if (id >= 0) {
            where.append(" AND " + MediaStore.MediaColumns._ID + " = ?");
            args.add(String.valueOf(id));
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (" + selection + ")");
        }
        return where.toString();
    }

    private static String[] allArgs(List<String> args, String[] selectionArgs) {
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args);
        return db.query(TABLE, projection, where, allArgs(args, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = fill(new ContentValues(values), collectionType(uri));
        long id = db.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, args);
        String[] whereArgs = allArgs(args, selectionArgs);
        try (Cursor rows = db.query(TABLE, new String[]{MediaStore.MediaColumns.DATA}, where, whereArgs,
                null, null, null)) {
            while (rows.moveToNext()) {
                if (rows.getString(0) != null) {
                    new File(rows.getString(0)).delete();
                }
            }
        }
        int count = db.delete(TABLE, where, whereArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Not used by the app: changes nothing. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
