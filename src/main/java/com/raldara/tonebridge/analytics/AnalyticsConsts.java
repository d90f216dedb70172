/*
 * Defines the string names of analytics events, their parameter keys and source values. EVENT_ and
 * PERFORM_ constants name events, PARAM_ constants are keys in an event's parameter map, and
 * SOURCE_ constants are values meant for PARAM_SOURCE. AnalyticsHelper uses several of the PARAM_
 * keys and SOURCE_FAVORITES when it builds its maps.
 */
package com.raldara.tonebridge.analytics;

public class AnalyticsConsts {

    public final static String EVENT_OPEN_FEATURED_COLLECTION = "OPEN_FEATURED_COLLECTION";
    public final static String EVENT_OPEN_TOP_WEEK_COLLECTION = "OPEN_TOP_WEEK_COLLECTION";
    public final static String EVENT_OPEN_FRESH_TONES_COLLECTION = "OPEN_FRESH_TONES_COLLECTION";
    /**
     * Filled from Collection.name by the collection overload of logOpenSong and by
     * logOpenCollection.
     */
    public final static String PARAM_COLLECTION_NAME = "COLLECTION_NAME";

    public final static String EVENT_OPEN_PEDALBOARD = "OPEN_PEDALBOARD";
    /**
     * The recorded value is OPEN_ARTIST, which is shorter than the constant's name.
     */
    public final static String EVENT_OPEN_ARTIST_INFO = "OPEN_ARTIST";
    public final static String EVENT_OPEN_TAB_PEDALBOARD = "OPEN_TAB_PEDALBOARD";
    public final static String EVENT_OPEN_TAB_GOOGLE_PLAY = "OPEN_TAB_GOOGLE_PLAY";

    public final static String EVENT_OPEN_HOW_INSTRUCTIONS = "OPEN_HOW_INSTRUCTIONS";

    public final static String EVENT_COMPATIBILITY_CHECK = "COMPATIBILITY_CHECK";

    public final static String EVENT_ADD_TO_FAVORITES = "ADD_TO_FAVORITES";
    public final static String EVENT_CREATE_PEDALBOARD = "CREATE_PEDALBOARD";
    public final static String EVENT_REMOVE_FROM_FAVORITES = "REMOVE_FROM_FAVORITES";
    public final static String EVENT_OPEN_SONG_PEDALBOARD = "OPEN_SONG_PEDALBOARD";
    public final static String EVENT_OPEN_SONG = "OPEN_SONG";
    public final static String EVENT_OPEN_TAB = "OPEN_TAB";
    /**
     * The value drops the OPEN_ prefix that the constant's name has.
     */
    public final static String EVENT_OPEN_ADDITIONAL_SETTINGS = "ADDITIONAL_SETTINGS";

    public final static String EVENT_OPEN_PRESET_INFO = "OPEN_PRESET_INFO";

    public final static String EVENT_PRESET_RATING_SHOW_AFTER_PLAYING = "PRESET_RATING_SHOW_AFTER_PLAYING";
    public final static String EVENT_PRESET_RATING_HIDE_CLICK = "PRESET_RATING_HIDE_CLICK";
    public final static String EVENT_PRESET_RATING_SHOW_CLICK = "PRESET_RATING_SHOW_CLICK";
    public final static String EVENT_PRESET_RATING_SELECT_STAR = "PRESET_RATING_SELECT_STAR";
    public final static String EVENT_PRESET_RATING_SUCCESS = "PRESET_RATING_SUCCESS";


    /**
     * Holds artist and song name joined by an underscore, as AnalyticsHelper builds it; for
     * example, artist "A" and song "B" give "A_B".
     */
    public final static String PARAM_BAND_SONG = "SONG";
    public final static String PARAM_SOURCE = "SOURCE";
    /**
     * logCompatibilityCheck stores the level as decimal text, for example 3 becomes "3".
     */
    public final static String PARAM_COMPATIBILITY_LEVEL = "COMPATIBILITY_LEVEL";

    public final static String SOURCE_LAST_PRESET = "LAST_PRESET";

    /**
     * Values intended for PARAM_SOURCE. logOpenSongFavorites sets SOURCE_FAVORITES itself, while
     * the other logOpenSong overloads take the source from their caller.
     */
    public final static String SOURCE_CATALOG = "CATALOG";
    public final static String SOURCE_HISTORY = "HISTORY";
    public final static String SOURCE_FAVORITES = "FAVORITES";
    public final static String SOURCE_TOP_OF_THE_WEEK = "TOP_OF_THE_WEEK";
    /**
     * The value is FRESH_TONES, without the POPULAR_ part of the constant's name.
     */
    public final static String SOURCE_POPULAR_FRESH_TONES = "FRESH_TONES";
    public final static String SOURCE_COLLECTION = "COLLECTION";
    public final static String SOURCE_SEARCH = "SEARCH";


    /**
     * The key logToggle stores; its value is a Boolean, the only parameter in AnalyticsHelper that
     * is not a string.
     */
    public final static String PARAM_TOGGLE_STATE = "TOGGLE_STATE";

    public final static String EVENT_PERFORM_DISPLAY_MODE = "PERFORM_DISPLAY_MODE";
    /**
     * Also stored by logOpenSongFavorites, together with the sorting-order key and the favorites
     * source.
     */
    public final static String PARAM_DISPLAY_MODE = "DISPLAY_MODE";

    public final static String EVENT_PERFORM_GUITAR_TOGGLE = "PERFORM_GUITAR_TOGGLE";
    public final static String EVENT_PERFORM_EFFECT_ADJUST = "PERFORM_EFFECT_ADJUST";

    public final static String EVENT_PERFORM_SORTING_ORDER = "PERFORM_SORTING_ORDER";
    /**
     * Filled by logOpenSongFavorites from its sortOrder argument.
     */
    public final static String PARAM_SORTING_ORDER = "SORTING_ORDER";

    public final static String EVENT_PERFORM_SEARCH = "PERFORM_SEARCH";

    public final static String EVENT_PERFORM_PEDAL_TOGGLE = "PERFORM_PEDAL_TOGGLE";
    public final static String EVENT_PERFORM_FEEDBACK_TOGGLE = "PERFORM_FEEDBACK_TOGGLE";
    public final static String EVENT_PERFORM_DEMO_TOGGLE = "PERFORM_DEMO_TOGGLE";
    public final static String EVENT_PERFORM_NOISE_ADJUST = "PERFORM_NOISE_ADJUST";
    public final static String EVENT_PERFORM_VOLUME_ADJUST = "PERFORM_VOLUME_ADJUST";


    /**
     * Demo
     */

    public final static String PERFORM_PLAY_DEMO = "PERFORM_PRESET_PLAY_DEMO";
    /**
     * This value matches its constant name, unlike the demo play event above, whose value adds
     * PRESET_.
     */
    public final static String PERFORM_OPEN_SELECT_DEMO = "PERFORM_OPEN_SELECT_DEMO";


}
