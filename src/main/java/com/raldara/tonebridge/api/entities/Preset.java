/*
 * Maps a full preset from JSON: song, ratings, author, gain settings and its Components. getType
 * classifies it from the specialization text, getPartTypeString builds a display label from the
 * song part plus that type, and equals identifies presets by id alone.
 */
package com.raldara.tonebridge.api.entities;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class Preset {

    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("song")
    public Song song;
    @Expose
    @SerializedName("verified")
    public Integer verified;
    @Expose
    @SerializedName("date_created")
    public Integer dateCreated;
    @Expose
    @SerializedName("date_updated")
    public Integer dateUpdated;
    @Expose
    @SerializedName("song_part")
    public String songPart;
    @Expose
    @SerializedName("pickup")
    public String pickup;
    @Expose
    @SerializedName("specialization")
    public String specialization;
    @Expose
    @SerializedName("votes")
    public Integer votes;
    @Expose
    @SerializedName("rating")
    public Double rating;
    @Expose
    @SerializedName("demo")
    public String demo;
    @Expose
    @SerializedName("itunes_track_view")
    public String itunesTrackView;
    @Expose
    @SerializedName("itunes_preview")
    public String itunesPreview;
    @Expose
    @SerializedName("user_id")
    public Integer userId;
    @Expose
    @SerializedName("username")
    public String username;
    @Expose
    @SerializedName("userAvatarUrl")
    public String userAvatarUrl;
    @Expose
    @SerializedName("artwork")
    public String artwork;
    @Expose
    @SerializedName("components")
    public List<Component> components = null;
    @Expose
    @SerializedName("feedback_filter_enabled")
    public Integer feedbackFilterEnabled;
    @Expose
    @SerializedName("feedback_filter_depth")
    public Float feedbackFilterDepth;
    @Expose
    @SerializedName("feedback_gain_adjust")
    public Float feedbackGainAdjust;
    @Expose
    @SerializedName("input_gain")
    public Float inputGain;
    @Expose
    @SerializedName("output_gain")
    public Float outputGain;
    @Expose
    @SerializedName("input_gain_factor")
    public Float inputGainFactor;

    /**
     * ELECTRIC prints as empty, so electric presets show only songPart, e.g. "Solo", while a bass
     * preset shows "Solo - BASS"; getType runs twice per call.
     */
    public String getPartTypeString() {
       return TextUtils.isEmpty(getType().toString()) ? songPart : songPart + " - " + getType();
    }

    /**
     * The substring checks are case-sensitive and tried in order, so "Bass Acoustic" yields BASS
     * and anything matching neither is ELECTRIC; a null specialization throws
     * NullPointerException.
     */
    public PresetType getType() {
        return specialization.contains("Bass") ? PresetType.BASS
                : specialization.contains("Acoustic") ? PresetType.ACOUSTIC
                : PresetType.ELECTRIC;
    }

    /**
     * Two presets match when their ids are equal, including when both ids are null; all other
     * fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Preset && Objects.equals(id, ((Preset) obj).id);
    }

    /**
     * ELECTRIC overrides toString to return an empty string, which getPartTypeString relies on to
     * omit the suffix.
     */
    public enum PresetType {BASS, ACOUSTIC, ELECTRIC{
        @Override
        public String toString() {
            return "";
        }
    }}
}
