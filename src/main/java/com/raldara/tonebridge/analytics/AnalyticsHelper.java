/*
 * Static helpers turn a song, collection, compatibility level or toggle state into a parameter map
 * keyed by AnalyticsConsts names. The two logOpenSong overloads differ only in whether a
 * collection name is added.
 */
package com.raldara.tonebridge.analytics;

import com.raldara.tonebridge.api.entities.Collection;
import com.raldara.tonebridge.api.entities.Song;

import java.util.HashMap;
import java.util.Map;

// Event parameters are collected here, but no event is sent.
public class AnalyticsHelper {


    public static void logOpenSong(Song song, String source) {
        Map<String, String> params = new HashMap<>();
        // A null song throws here, while a null artist or song name becomes the text "null"; for
        // example, artist "A" with song "B" yields "A_B".
        params.put(AnalyticsConsts.PARAM_BAND_SONG, song.artistName + "_" + song.name);
        params.put(AnalyticsConsts.PARAM_SOURCE, source);
    }

    /**
     * The source is always favorites; sort order and display mode are stored as passed, including
     * null.
     */
    public static void logOpenSongFavorites(Song song, String sortOrder, String displayMode) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsConsts.PARAM_BAND_SONG, song.artistName + "_" + song.name);
        params.put(AnalyticsConsts.PARAM_SOURCE, AnalyticsConsts.SOURCE_FAVORITES);
        params.put(AnalyticsConsts.PARAM_SORTING_ORDER, sortOrder);
        params.put(AnalyticsConsts.PARAM_DISPLAY_MODE, displayMode);
    }

    public static void logOpenSong(Song song, Collection collection, String source) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsConsts.PARAM_BAND_SONG, song.artistName + "_" + song.name);
        params.put(AnalyticsConsts.PARAM_SOURCE, source);
        // collection must not be null; a null name is stored as a null value, which HashMap
        // allows.
        params.put(AnalyticsConsts.PARAM_COLLECTION_NAME, collection.name);
    }

    public static void logOpenCollection(Collection collection) {
        Map<String, String> params = new HashMap<>();
        params.put(AnalyticsConsts.PARAM_COLLECTION_NAME, collection.name);
    }

    public static void logCompatibilityCheck(int compatibility) {
        Map<String, String> params = new HashMap<>();
        // Appending an empty string turns the int into its decimal text, for example 85 becomes
        // "85".
        params.put(AnalyticsConsts.PARAM_COMPATIBILITY_LEVEL, compatibility + "");
    }

    public static void logToggle(String toggleEvent, boolean state) {
        Map<String, Object> params = new HashMap<>();
        // toggleEvent is not put in the map; only the state is, as a boxed Boolean.
        params.put(AnalyticsConsts.PARAM_TOGGLE_STATE, state);
    }

    public static void logSimple(String event) {
    }

}
