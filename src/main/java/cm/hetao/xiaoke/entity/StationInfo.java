/*
 * Holds one station's state as serializable fields: an id, a status code with its text, a team id
 * with its text, a station name, a waiting count and two further status codes.
 */
package cm.hetao.xiaoke.entity;

import java.io.Serializable;

public class StationInfo implements Serializable {
    private Integer id;
    private Integer status;
    private Integer team_id;
    /**
     * waiting_count is only stored; nothing here increments it, so callers replace the whole value
     * through the setter.
     */
    private Integer waiting_count;
    private String status_text;
    private String team_text;
    private String station_name;
    /**
     * beauty_status and clean_status start at 0 rather than null, so their getters return 0 on a
     * fresh object; the other Integers return null until set, and the setters still accept null
     * for these two.
     */
    private Integer beauty_status=0;
    private Integer clean_status=0;

    public Integer getClean_status() {
        return clean_status;
    }

    public void setClean_status(Integer clean_status) {
        this.clean_status = clean_status;
    }

    public Integer getBeauty_status() {
        return beauty_status;
    }

    public void setBeauty_status(Integer beauty_status) {
        this.beauty_status = beauty_status;
    }

    public Integer getWaiting_count() {
        return waiting_count;
    }

    public void setWaiting_count(Integer waiting_count) {
        this.waiting_count = waiting_count;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTeam_text() {
        return team_text;
    }

    public void setTeam_text(String team_text) {
        this.team_text = team_text;
    }

    public Integer getTeam_id() {
        return team_id;
    }

    public void setTeam_id(Integer team_id) {
        this.team_id = team_id;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
