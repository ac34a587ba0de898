/*
 * Pager adapter that builds one full-screen page per Player. Each page inflates item_full_view and
 * plays a frame animation while Glide loads the larger image. Either listener callback stops and
 * hides that animation, whether the load succeeds or fails. The page view itself is the key object
 * handed to ViewPager, which isViewFromObject and destroyItem rely on.
 */
package welravel.hd;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import welravel.hd.wallpaper.Player;
import welravel.hd.wallpaper.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * The list is held as passed in and read on every getCount and instantiateItem call, so
     * changes to it must be followed by notifyDataSetChanged.
     */
    private List<Player> mListData;

    public CustomPagerAdapter(Context context, List<Player> listData) {
        mContext = context;
        mListData = listData;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_full_view, container, false);
        final ImageView loadingImage = layout.findViewById(R.id.imgLoading);
        loadingImage.setVisibility(View.VISIBLE);
        // Requires imgLoading's background to be an AnimationDrawable; any other drawable throws
        // ClassCastException here.
        final AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        frameAnimation.start();
        ImageView imageView = layout.findViewById(R.id.imageViewFull);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).priority(Priority.HIGH);
        // Every "ico_v" in the item URL becomes "pic_v", so for example .../ico_v/7.jpg loads
        // .../pic_v/7.jpg.
        String imageUrl = mListData.get(position).url.replace("ico_v", "pic_v");
        Glide.with(mContext).load(imageUrl).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                frameAnimation.stop();
                loadingImage.setVisibility(View.GONE);
                // Returning false lets Glide go on with its own failure handling for the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                loadingImage.setVisibility(View.GONE);
                frameAnimation.stop();
                // Returning false lets Glide put the drawable into imageView itself.
                return false;
            }
        }).into(imageView);
        // The page has to be added to the container here; destroyItem later removes this same
        // view.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }


}
