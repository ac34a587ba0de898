/*
 * Image record that can be sent between Android components through a Parcel. writeToParcel writes
 * ID and then path, and the Parcel constructor reads them back in that same order, so the two must
 * stay matched; only these two fields travel through the parcel.
 */
package welravel.hd.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class UserImage implements Parcelable {
    public static final Creator<UserImage> CREATOR = new Creator<UserImage>() {
        public UserImage createFromParcel(Parcel in) {
            return new UserImage(in);
        }

        public UserImage[] newArray(int size) {
            return new UserImage[size];
        }
    };
    public Date created_at;
    public int ID;
    public String path;

    public UserImage() {
    }

    protected UserImage(Parcel in) {
        this.ID = in.readInt();
        this.path = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.path);
    }
}
