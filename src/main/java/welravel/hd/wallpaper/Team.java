/*
 * One team record, built by TeamFragment from a database row and mapped by Gson to the JSON keys
 * ID, Name and ImageURL.
 */
package welravel.hd.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Team {

    @SerializedName("ID")
    @Expose
    public Integer iD;
    @SerializedName("Name")
    @Expose
    public String name;
    @SerializedName("ImageURL")
    @Expose
    public String imageURL;

    public Team(Integer iD, String name, String imageURL) {
        this.iD = iD;
        this.name = name;
        this.imageURL = imageURL;
    }
}
