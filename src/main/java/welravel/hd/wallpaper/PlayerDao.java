/*
 * Data-access contract for stored Player favourites and UserImage entries; insertFavorite is
 * overloaded for both types.
 */
package welravel.hd.wallpaper;

import java.util.List;

public interface PlayerDao {

    public List<Player> getAllPlayers();

    public void insertFavorite(Player player);

    public void deleteFavorite(Player player);

    public List<UserImage> getAllUserImage();

    public void insertFavorite(UserImage userImage);

    public void deleteUserImage(UserImage userImage);

}
