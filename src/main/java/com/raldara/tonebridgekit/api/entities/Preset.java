/*
 * Holds one preset as parsed from JSON by Gson, with each exposed field mapped to the named key.
 * Beyond the raw data, it derives a guitar type from the specialization text and uses that type to
 * build the part label shown in lists. Two presets are equal when their ids match.
 */
package com.raldara.tonebridgekit.api.entities;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.raldara.tonebridge.api.entities.Component;
import com.raldara.tonebridge.api.entities.Song;

import java.util.List;
import java.util.Objects;

public class Preset {

    @Expose
    @SerializedName("artwork")
    public String artwork;
    @Expose
    @SerializedName("date_created")
    public Integer dateCreated;
    @Expose
    @SerializedName("date_updated")
    public Integer dateUpdated;
    @Expose
    @SerializedName("demo")
    public String demo;
    @Expose
    @SerializedName("feedback_filter_depth")
    public Float feedbackFilterDepth;
    @Expose
    @SerializedName("feedback_filter_enabled")
    public Integer feedbackFilterEnabled;
    @Expose
    @SerializedName("feedback_gain_adjust")
    public Float feedbackGainAdjust;
    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("input_gain")
    public Float inputGain;
    @Expose
    @SerializedName("input_gain_factor")
    public Float inputGainFactor;
    @Expose
    @SerializedName("itunes_preview")
    public String itunesPreview;
    @Expose
    @SerializedName("itunes_track_view")
    public String itunesTrackView;
    @Expose
    @SerializedName("output_gain")
    public Float outputGain;
    @Expose
    @SerializedName("pickup")
    public String pickup;
    @Expose
    @SerializedName("rating")
    public Double rating;
    @Expose
    @SerializedName("song")
    public Song song;
    @Expose
    @SerializedName("song_part")
    public String songPart;
    @Expose
    @SerializedName("specialization")
    public String specialization;
    @Expose
    @SerializedName("userAvatarUrl")
    public String userAvatarUrl;
    @Expose
    @SerializedName("user_id")
    public Integer userId;
    @Expose
    @SerializedName("username")
    public String username;
    @Expose
    @SerializedName("verified")
    public Integer verified;
    @Expose
    @SerializedName("votes")
    public Integer votes;
    @Expose
    @SerializedName("components")
    public List<Component> components = null;

    /**
     * ELECTRIC prints as an empty string, so only bass and acoustic presets get a suffix: songPart
     * "Chorus" with specialization "Bass" gives "Chorus - BASS", while an electric preset gives
     * just "Chorus".
     */
    public String getPartTypeString() {
        if (!TextUtils.isEmpty(getType().toString()))
            return songPart + " - " + getType();
        else
            return songPart;
    }

    /**
     * Matching is case-sensitive and tests Bass first, so "Acoustic Bass" yields BASS; text
     * containing neither word, including an empty string, counts as ELECTRIC. specialization must
     * be non-null, since contains is called on it.
     */
    public PresetType getType() {
        if (specialization.contains("Bass"))
            return PresetType.BASS;
        else if (specialization.contains("Acoustic"))
            return PresetType.ACOUSTIC;
        else
            return PresetType.ELECTRIC;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id is compared, so two copies of one preset whose other fields differ are
        // equal, and two presets with null ids are equal too.
        return (obj instanceof Preset) && Objects.equals(this.id, ((Preset) obj).id);
    }

    @Override
    public int hashCode() {
        // Follows equals: presets with the same id hash alike.
        return Objects.hashCode(this.id);
    }

    public boolean isSolo() {
        // Exact, case-sensitive match on two part names; songPart must be non-null.
        return songPart.equals("Solo") || songPart.equals("Solo Riff");
    }

    public enum PresetType {
        BASS, ACOUSTIC,
        /**
         * This empty toString is what getPartTypeString tests to leave electric presets without a
         * type suffix.
         */
        ELECTRIC {
            @Override
            public String toString() {
                return "";
            }
        }
    }
}
