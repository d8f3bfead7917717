/*
 * Holds a playlist's metadata and its items in insertion order, with two ways to produce one.
 * PlaylistStore turns a playlist into a JSON object, writes it to a private app file with a save
 * timestamp, reads it back and rebuilds the Playlist. PlaylistExpander combines parallel string
 * arrays into items. Both keep a volatile state that another thread may set to CANCELLED to stop
 * work part way. The caller must then check that state, because load returns normally and build
 * returns null.
 */
package com.mivorio.dev614192.app669782;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its description and its items. PlaylistStore keeps one in a file of the app's
 * storage; PlaylistExpander builds one from the arrays of the app's resources.
 */
public class Playlist {
    public String id;
    public String title;
    public String author;
    public String imageUrl;
    public String description;
    public String copyright;
    public final List<AudioItem> items = new ArrayList<>();

    public Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Reads and writes a playlist as JSON. A CANCELLED state set from another thread stops a load
     * under way.
     */
    public static class PlaylistStore {
        public enum StoreState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Volatile so a CANCELLED set on another thread is seen by load between reads.
         */
        public volatile StoreState state = StoreState.PENDING;
        /** When the stored playlist was saved, in milliseconds since the epoch. */
        public long timestamp;
        /**
         * Null for a store made with the empty constructor until load reads a file, so save and
         * createPlaylist need load or the Playlist constructor first.
         */
        private JSONObject data;

        public PlaylistStore() {
        }

        public PlaylistStore(Playlist playlist) {
            try {
                // JSONObject.put with a null value removes the key, so null fields are simply
                // absent in the file and come back null through optString's null default.
                data = new JSONObject().put("id", playlist.id).put("title", playlist.title)
                        .put("author", playlist.author).put("imageUrl", playlist.imageUrl)
                        .put("description", playlist.description).put("copyright", playlist.copyright);
                JSONArray items = new JSONArray();
                for (AudioItem item : playlist.items) {
                    items.put(new JSONObject().put("file", item.file).put("title", item.title)
                            .put("description", item.description).put("type", item.type));
                }
                data.put("items", items);
            } catch (JSONException e) {
                // Rethrown unchecked so the constructor does not declare JSONException.
                throw new IllegalArgumentException(e);
            }
        }

        public boolean isPending() {
            return state == StoreState.PENDING;
        }

        public boolean isRunning() {
            return state == StoreState.RUNNING;
        }

        public boolean isCancelled() {
            return state == StoreState.CANCELLED;
        }

        public boolean isFailed() {
            return state == StoreState.FAILED;
        }

        /** A missing file throws FileNotFoundException; an unreadable one an IOException. */
        public void load(Context context, String name) throws IOException {
            // Set before opening the file so a canceller can see the load is under way.
            state = StoreState.RUNNING;
            try (InputStream in = context.openFileInput(name)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked once per 4096-byte chunk; a cancelled load returns without replacing
                    // data or timestamp and stays CANCELLED.
                    if (state == StoreState.CANCELLED) {
                        return;
                    }
                    bytes.write(buffer, 0, n);
                }
                // All bytes are collected before decoding, so a UTF-8 character split across two
                // chunks still decodes correctly.
                data = new JSONObject(bytes.toString("UTF-8"));
                // A file without a numeric timestamp or an items array fails here as FAILED with
                // an IOException, so a DONE store always has both.
                timestamp = data.getLong("timestamp");
                // Called only to check that the array exists; its value is not kept.
                data.getJSONArray("items");
            } catch (JSONException e) {
                state = StoreState.FAILED;
                throw new IOException("Unreadable playlist " + name, e);
            } catch (IOException e) {
                state = StoreState.FAILED;
                throw e;
            }
            // Only RUNNING becomes DONE, so a cancel that lands after the last read is not
            // overwritten.
            if (state == StoreState.RUNNING) {
                state = StoreState.DONE;
            }
        }

        public void save(Context context, String name) throws IOException {
            state = StoreState.RUNNING;
            // MODE_PRIVATE replaces any earlier file of the same name rather than appending.
            try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                // The timestamp is put into data itself, so it is written with the playlist and
                // read back by load.
                timestamp = System.currentTimeMillis();
                data.put("timestamp", timestamp);
                out.write(data.toString().getBytes(StandardCharsets.UTF_8));
                state = StoreState.DONE;
            } catch (JSONException | IOException e) {
                state = StoreState.FAILED;
                throw new IOException("Cannot save playlist " + name, e);
            }
        }

        /** The loaded playlist. */
        public Playlist createPlaylist(Context context) {
            // Fields missing from the JSON come back null; for example, a playlist saved with no
            // author gets author null.
            Playlist playlist = new Playlist(data.optString("id", null), data.optString("title", null));
            playlist.author = data.optString("author", null);
            playlist.imageUrl = data.optString("imageUrl", null);
            playlist.description = data.optString("description", null);
            playlist.copyright = data.optString("copyright", null);
            JSONArray items = data.optJSONArray("items");
            // Items are rebuilt in array order, each from its file, title, description and type.
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                playlist.items.add(new AudioItem(item.optString("file", null), item.optString("title", null),
                        item.optString("description", null), item.optString("type", null)));
            }
            return playlist;
        }
    }

    /**
     * Builds a playlist with one item per entry of the given arrays.
     */
    public static class PlaylistExpander {
        private enum ExpanderState { PENDING, RUNNING, DONE, CANCELLED }

        private final String id;
        private final String title;
        public String author;
        public String imageUrl;
        public String description;
        public String copyright;
        private String[] files;
        private String[] titles;
        private String[] descriptions;
        private String[] trackTypes;
        /**
         * Volatile so cancel() from another thread is seen by a build() running its loop.
         */
        private volatile ExpanderState state = ExpanderState.PENDING;

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /**
         * The arrays are parallel: entry i of each forms item i, so each must be at least as long
         * as files; they are stored as given and read only in build().
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.trackTypes = trackTypes;
            return this;
        }

        /** The playlist, or null when cancelled. */
        public Playlist build() {
            // A cancel before build starts returns null without building anything.
            if (state == ExpanderState.CANCELLED) {
                return null;
            }
            state = ExpanderState.RUNNING;
            Playlist playlist = new Playlist(id, title);
            playlist.author = author;
            playlist.imageUrl = imageUrl;
            playlist.description = description;
            playlist.copyright = copyright;
            for (int i = 0; i < files.length; i++) {
                // Checked before each item, so a cancel during the loop drops the partial
                // playlist; for example, a cancel after two of five items still gives null.
                if (state == ExpanderState.CANCELLED) {
                    return null;
                }
                playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
            }
            state = ExpanderState.DONE;
            return playlist;
        }

        public void cancel() {
            state = ExpanderState.CANCELLED;
        }

        public boolean isPending() {
            return state == ExpanderState.PENDING;
        }

        public boolean isRunning() {
            return state == ExpanderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == ExpanderState.CANCELLED;
        }
    }
}
