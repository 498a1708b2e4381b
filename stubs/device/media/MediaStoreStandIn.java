package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media store (authority "media"), registered by the tests and the
 * start with Robolectric.setupContentProvider. It serves MediaStore.Audio.Media rows and
 * MediaStore.Audio.Albums rows from the tracks added to it, and makes each added track playable
 * by Robolectric's MediaPlayer.
 */
public class MediaStoreStandIn extends ContentProvider
{
    private final List<Map<String, Object>> tracks = new ArrayList<>();
    private final List<Map<String, Object>> albums = new ArrayList<>();

    /** albumArt is the path of the album's cover, or null when it has none. */
    public void addTrack(long id, String title, String artist, int durationMs, long albumId, String albumArt)
    {
        Map<String, Object> track = new HashMap<>();
        track.put(MediaStore.Audio.Media._ID, id);
        track.put(MediaStore.Audio.Media.TITLE, title);
        track.put(MediaStore.Audio.Media.ARTIST, artist);
        track.put(MediaStore.Audio.Media.DURATION, (long) durationMs);
        track.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        tracks.add(track);
        Map<String, Object> album = new HashMap<>();
        album.put(MediaStore.Audio.Albums._ID, albumId);
        album.put(MediaStore.Audio.Albums.ALBUM_ART, albumArt);
        albums.add(album);
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), uri),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Takes a selection of the form "column=value" and a sort order of the form "column ...". */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        List<Map<String, Object>> rows =
                new ArrayList<>(uri.getPath().startsWith("/external/audio/albums") ? albums : tracks);
        if (selection != null)
        {
            // Only a single "column=value" test is read and selectionArgs are ignored, unlike the
            // real media store, which takes SQL WHERE clauses with ? arguments; values are
            // compared as strings.
            String[] condition = selection.split("=");
            rows.removeIf(row -> !String.valueOf(row.get(condition[0].trim())).equals(condition[1].trim()));
        }
        if (sortOrder != null)
        {
            // Rows are ordered by string comparison on the first word only, so DESC is ignored,
            // unlike the SQL ordering of the real provider.
            String column = sortOrder.split(" ")[0];
            rows.sort((a, b) -> String.valueOf(a.get(column)).compareTo(String.valueOf(b.get(column))));
        }
        // A null projection fails here, while the real provider returns all columns.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows)
        {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
            {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
