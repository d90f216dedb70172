/*
 * Models a pedalboard as exchanged with the server in JSON and converts it to the PedalboardDb
 * entity for local storage. The constructor builds a new board locally, and toDb copies its scalar
 * fields across.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raldara.tonebridge.dao.entity.PedalboardDb;

import java.util.List;

public class Pedalboard {

    /**
     * The JSON id is held as serverId, which toDb stores under the same name.
     */
    @Expose
    @SerializedName("id")
    public Long serverId;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("presets")
    public List<com.raldara.tonebridgekit.api.entities.Preset> presets = null;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("artwork")
    public String artwork;
    @Expose
    @SerializedName("date")
    public Long date;

    /**
     * Truncates the name to 150 characters, e.g. a 200-character name keeps its first 150, and
     * stamps date in whole seconds, e.g. 12345 ms gives 12; a null name throws
     * NullPointerException.
     */
    public Pedalboard(String name) {
        this.name = name.substring(0, Math.min(name.length(), 150));
        this.date = System.currentTimeMillis() / 1000;
    }

    /**
     * The presets list is not copied, so only the server id, date, description, artwork and name
     * reach the database row.
     */
    public static PedalboardDb toDb(Pedalboard pedalboard) {
        PedalboardDb pedalboardDb = new PedalboardDb();
        pedalboardDb.setServerId(pedalboard.serverId);
        pedalboardDb.setDate(pedalboard.date);
        pedalboardDb.setDescription(pedalboard.description);
        pedalboardDb.setArtworkUrl(pedalboard.artwork);
        pedalboardDb.setName(pedalboard.name);
        return pedalboardDb;
    }

    @Override
    public String toString() {
        return "Pedalboard{" +
                "serverId=" + serverId +
                ", name='" + name + '\'' +
                ", presets=" + presets +
                ", description='" + description + '\'' +
                ", artwork='" + artwork + '\'' +
                ", date=" + date +
                '}';
    }
}
