// Stand-in for the device's MediaStore (authority "media") in runs and tests: Robolectric has no
// media provider. It lists the media files under one folder as rows of the external video table
// with the columns the app reads (_id, title, _display_name, duration, resolution, _data, _size,
// date_added), answers selections of the form "column=?" and sort orders "column [ASC|DESC]",
// and deletes rows (the files are left alone).
// Register it before the app queries: MediaStoreProvider.setRoot(folder), then
// Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").
package mediastub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE
    };
    private static final List<String> MEDIA_EXTENSIONS = Arrays.asList("wav", "mp4", "3gp", "mkv", "webm");

    private static File root;
    private final List<Object[]> rows = new ArrayList<>();

    /** The folder whose media files (in it and its sub-folders) the next created provider lists. */
    public static void setRoot(File folder) {
        root = folder;
    }

    @Override
    public boolean onCreate() {
        rescan();
        return true;
    }

    /** Lists the folder again (rows get new ids in the order found). */
    public synchronized void rescan() {
        rows.clear();
        if (root != null) scan(root);
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f);
                continue;
            }
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
            if (!MEDIA_EXTENSIONS.contains(ext)) continue;
            rows.add(new Object[]{(long) rows.size() + 1, name.substring(0, dot), name, durationMs(f), null,
                    f.getAbsolutePath(), f.length(), f.lastModified() / 1000, ext.equals("wav") ? "audio/x-wav" : "video/" + ext});
        }
    }

    /** Duration of a PCM WAV from its header (byte rate at offset 28); 0 for other files. */
    private static long durationMs(File f) {
        if (!f.getName().toLowerCase(Locale.US).endsWith(".wav") || f.length() <= 44) return 0;
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(28);
            int byteRate = Integer.reverseBytes(in.readInt());
            return byteRate <= 0 ? 0 : (f.length() - 44) * 1000 / byteRate;
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : rows) {
            if (matches(uri, row, selection, selectionArgs)) result.add(row);
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] parts = sortOrder.trim().split("\\s+");
            int index = Arrays.asList(COLUMNS).indexOf(parts[0]);
            if (index >= 0) {
                Comparator<Object[]> byColumn = (a, b) -> compare(a[index], b[index]);
                result.sort(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : result) {
            Object[] out = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int index = Arrays.asList(COLUMNS).indexOf(columns[i]);
                out[i] = index >= 0 ? row[index] : null;
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return ((Comparable) a).compareTo(b);
    }

    /** A uri ending in an id selects that row; a selection "column=?" (AND-joined) compares as text. */
    private static boolean matches(Uri uri, Object[] row, String selection, String[] args) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+") && (Long) row[0] != Long.parseLong(last)) return false;
        if (selection == null || selection.trim().isEmpty()) return true;
        String[] terms = selection.split("(?i)\\s+AND\\s+");
        int arg = 0;
        for (String term : terms) {
            String[] kv = term.split("=", 2);
            int index = Arrays.asList(COLUMNS).indexOf(kv[0].trim());
            String value = kv.length < 2 ? null : kv[1].trim().equals("?") ? args[arg++] : kv[1].trim().replaceAll("^'|'$", "");
            if (index < 0 || row[index] == null || !String.valueOf(row[index]).equals(value)) return false;
        }
        return true;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        rows.removeIf(row -> matches(uri, row, selection, selectionArgs));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
