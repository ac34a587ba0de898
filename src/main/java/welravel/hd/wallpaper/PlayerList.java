/*
 * Gson model of the preview list response: the items under "previews", paging links, a total count
 * used for the page calculation, and a status flag.
 */
package welravel.hd.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlayerList{

    @SerializedName("previews")
    @Expose
    public List<Player> playerList = new ArrayList<>();
    @SerializedName("paging")
    @Expose
    public Paging paging;

    @SerializedName("count")
    @Expose
    public Integer count;

    @SerializedName("status")
    @Expose
    public Boolean status;

}
