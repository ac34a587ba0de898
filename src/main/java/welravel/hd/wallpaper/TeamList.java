/*
 * Gson model of a response made of a status flag and a "TeamList" array of Team records; the list
 * starts empty rather than null.
 */
package welravel.hd.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TeamList {

    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("TeamList")
    @Expose
    public List<Team> teamList = new ArrayList<Team>();

}
