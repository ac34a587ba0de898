/*
 * Gson model for the response's paging block, which holds the next and previous page references as
 * strings.
 */
package welravel.hd.wallpaper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Paging {

        @SerializedName("next")
        @Expose
        public String next;
        @SerializedName("prev")
        @Expose
        public String prev;

}
