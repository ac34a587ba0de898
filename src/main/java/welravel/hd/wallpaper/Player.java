package welravel.hd.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one item under "previews". url is the thumbnail, whose "ico_v" size tag the
 * screens swap for "pic_v" or "orsrc"; it is parcelled so the list can travel to the full-screen
 * viewer.
 */
public class Player implements Parcelable {
    public static final Creator<Player> CREATOR = new Creator<Player>() {
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("imageUHD")
    @Expose
    public String imageUHD;
    @SerializedName("imageFullHD")
    @Expose
    public String imageFullHD;

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected Player(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.url = in.readString();
        this.imageUHD = in.readString();
        this.imageFullHD = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.url);
        dest.writeString(this.imageUHD);
        dest.writeString(this.imageFullHD);
    }
}
