/*
 * Full-screen pager over a list of Player items passed in the intent, opened at an optional start
 * position. onCreate loads a banner ad and two interstitials, one from Google Mobile Ads and one
 * from Audience Network. Back navigation and the save and set-as actions show an interstitial
 * unless WallpaperApplication.isRunning is true. Share, save and set-as each build a
 * RuntimePermissionHandler for the storage permissions. On success, that handler opens a
 * RoundedBottomSheetDialogFragment with two image URLs and an ISSAVE mode. The heart icon keeps
 * its state in its view tag as "fav" or "unfav".
 */
package welravel.hd;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import welravel.hd.wallpaper.Player;
import welravel.hd.wallpaper.R;
import welravel.hd.wallpaper.RoundedBottomSheetDialogFragment;
import welravel.hd.wallpaper.RuntimePermissionHandler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;

public class FullScreenActivity extends AppCompatActivity {

    /**
     * Its current item decides which Player the share, save and set-as actions use.
     */
    ViewPager viewPager;
    /**
     * Storage write and read permissions requested before any image sheet is opened.
     */
    String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Google interstitial, loaded once in onCreate and shown from back navigation.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Keyed by Player id; onPageSelected shows the filled heart for ids found here.
     */
    private HashMap<Integer, Player> playerfav;
    /**
     * Audience Network interstitial; the listener set in loadFBad finishes the activity when it is
     * dismissed, and onDestroy releases it.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * Replaced on each share, save or set-as press, so permission results go only to the newest
     * request.
     */
    private RuntimePermissionHandler runtimePermissionHandler;

    /**
     * Taken from the PLAYERLIST extra and indexed by the pager position.
     */
    ArrayList<Player> playerList;

    /**
     * Must run after interstitialAd is created in onCreate; the listener is attached before loadAd
     * so it is in place for the load's callbacks.
     */
    private void loadFBad() {
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("Wallpaper", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Wallpaper", "Interstitial ad dismissed.");
                // It is shown only on back, so its close finishes the screen.
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial ad failed to load
                Log.e("Wallpaper", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("Wallpaper", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Interstitial ad clicked
                Log.d("Wallpaper", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Interstitial ad impression logged
                Log.d("Wallpaper", "Interstitial ad impression logged!");
            }
        });

        interstitialAd.loadAd();

    }

    /**
     * Click handler for a view; unlike onBackPressed it only tries the Google interstitial and
     * finishes at once when that ad is not loaded.
     */
    public void onBack(View view) {
        // While the application countdown runs, no ad is shown and the screen just closes.
        if (((WallpaperApplication) getApplicationContext()).isRunning) {
            finish();
        } else {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                finish();
            }
            // Replaces the listener set in onCreate so closing the shown ad finishes the screen;
            // when the ad was not loaded, finish() has already been called above.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        if (((WallpaperApplication) getApplicationContext()).isRunning) {
            finish();
        } else {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                finish();
            }
            // Either ad finishes the screen on close; the Audience Network ad's listener is set in
            // loadFBad.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        // Initialises Google Mobile Ads with the app id resource before the ad requests below.
        MobileAds.initialize(this, getString(R.string.ad_app_id));

        interstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_PLACEMENT_ID");
        AdView mAdView = findViewById(R.id.adView);
        // Hidden from the start, though the listener below still toggles it when clicked.
        findViewById(R.id.righticon).setVisibility(View.INVISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        findViewById(R.id.righticon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTag() must be non-null here or toString() throws; "fav" flips to "unfav" with
                // the outline icon, and any other tag flips to "fav" with the filled icon.
                if (findViewById(R.id.righticon).getTag().toString().equalsIgnoreCase("fav")) {
                    findViewById(R.id.righticon).setTag("unfav");
                    ((ImageView) findViewById(R.id.righticon)).setImageResource(R.drawable.ic_favorite);
                } else {
                    findViewById(R.id.righticon).setTag("fav");
                    ((ImageView) findViewById(R.id.righticon)).setImageResource(R.drawable.ic_favorite_fill);
                }
            }
        });

        findViewById(R.id.share_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share uses the ready-made imageUHD and imageFullHD fields, while save and set-as
                // derive both URLs from url.
                runtimePermissionHandler = new RuntimePermissionHandler(FullScreenActivity.this)
                        .addPermission(permissions).setRationalDialogCancelLabel(getResources().getString(R.string.permission_retry))
                        .setRationalDialogConfirmLabel(getResources().getString(R.string.permission_iamsure))
                        .setRationalDialogContent(getResources().getString(R.string.permission_content))
                        .setRationalDialogTitle(getString(R.string.permission_denied_title))
                        .setSettingDialogCancelLabel(getString(R.string.permission_cancel))
                        .setSettingDialogConfirmLabel(getString(R.string.dialog_settings))
                        .setSettingDialogContent(getString(R.string.permission_confirm_content))
                        .setSettingDialogTitle(getString(R.string.permission_title))
                        .onSuccess(new Runnable() {
                            @Override
                            public void run() {
                                RoundedBottomSheetDialogFragment bottomSheetDialogFragment = new RoundedBottomSheetDialogFragment();
                                Bundle bundle = new Bundle();
                                // Reads the page that is current when permission is granted, not
                                // when the button was pressed.
                                bundle.putString("IMAGE_URL_HD", playerList.get(viewPager.getCurrentItem()).imageUHD);
                                bundle.putString("IMAGE_URL_FULL_HD", playerList.get(viewPager.getCurrentItem()).imageFullHD);
                                bundle.putString("ISSAVE", "SHARE");
                                bottomSheetDialogFragment.setArguments(bundle);
                                bottomSheetDialogFragment.show(FullScreenActivity.this.getSupportFragmentManager(), "Dialog");
                            }
                        }).onFailure(
                        new Runnable() {
                            @Override
                            public void run() {
                                // A refused permission only shows a toast; no sheet opens.
                                Toast.makeText(FullScreenActivity.this, getString(R.string.permission_denied_title), Toast.LENGTH_SHORT).show();
                            }
                        }
                );
                // Starts the check; onSuccess or onFailure runs afterwards, possibly once
                // onRequestPermissionsResult has forwarded the user's answer.
                runtimePermissionHandler.checkPermission();
            }
        });
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(this.getString(R.string.ad_interstitial_id));
        // Loading starts here so the ad may be ready by the time back is pressed.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // If the extra is missing, playerList becomes null and the adapter fails on getCount.
        playerList = getIntent().getParcelableArrayListExtra("PLAYERLIST");
        viewPager = findViewById(R.id.viewpager);
        playerfav = new HashMap<>();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on each page change and sets both tag and icon from playerfav, so a toggle
                // made on an earlier page is not carried over.
                if (playerfav.containsKey(playerList.get(position).id)) {
                    findViewById(R.id.righticon).setTag("fav");
                    ((ImageView) findViewById(R.id.righticon)).setImageResource(R.drawable.ic_favorite_fill);
                } else {
                    findViewById(R.id.righticon).setTag("unfav");
                    ((ImageView) findViewById(R.id.righticon)).setImageResource(R.drawable.ic_favorite);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Every callback only calls the AdListener default; onBack and onBackPressed later swap in
        // a listener that finishes on close.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        // interstitialAd was created earlier in onCreate, which loadFBad needs.
        loadFBad();

        // The adapter holds playerList itself, so the pages and the actions above index the same
        // list.
        viewPager.setAdapter(new CustomPagerAdapter(FullScreenActivity.this, playerList));
        // Applied only after setAdapter, since ViewPager ignores setCurrentItem while it has no
        // adapter.
        if (getIntent().hasExtra("IMAGE_POSITION")) {
            int position = getIntent().getIntExtra("IMAGE_POSITION", 0);
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Audience Network ad before the activity goes away.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // It is null until a share, save or set-as button has been pressed.
        if (runtimePermissionHandler != null)
            runtimePermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Click handler that, once storage permissions are granted, opens the sheet in SAVE mode with
     * two URLs derived from the current item's url.
     */
    public void onSave(View view) {
        runtimePermissionHandler = new RuntimePermissionHandler(FullScreenActivity.this)
                .addPermission(permissions)
                .setRationalDialogCancelLabel(getResources().getString(R.string.permission_retry))
                .setRationalDialogConfirmLabel(getResources().getString(R.string.permission_iamsure))
                .setRationalDialogContent(getResources().getString(R.string.permission_content))
                .setRationalDialogTitle(getString(R.string.permission_denied_title))
                .setSettingDialogCancelLabel(getString(R.string.permission_cancel))
                .setSettingDialogConfirmLabel(getString(R.string.dialog_settings))
                .setSettingDialogContent(getString(R.string.permission_confirm_content))
                .setSettingDialogTitle(getString(R.string.permission_title))
                .onSuccess(
                        new Runnable() {
                            @Override
                            public void run() {
                                RoundedBottomSheetDialogFragment bottomSheetDialogFragment = new RoundedBottomSheetDialogFragment();
                                Bundle bundle = new Bundle();
                                int i = viewPager.getCurrentItem();
                                String imageUrlHd = playerList.get(i).url;
                                // Every "ico_v" becomes "pic_v" for the HD URL and "orsrc" for the
                                // full-HD one, so .../ico_v/5.jpg gives .../pic_v/5.jpg and
                                // .../orsrc/5.jpg.
                                imageUrlHd = imageUrlHd.replace("ico_v", "pic_v");
                                bundle.putString("IMAGE_URL_HD", imageUrlHd);
                                String imageUrlFullHd = playerList.get(i).url;
                                imageUrlFullHd = imageUrlFullHd.replace("ico_v", "orsrc");
                                bundle.putString("IMAGE_URL_FULL_HD", imageUrlFullHd);
                                bundle.putString("ISSAVE", "SAVE");
                                bottomSheetDialogFragment.setArguments(bundle);
                                bottomSheetDialogFragment.show(FullScreenActivity.this.getSupportFragmentManager(), "Dialog");
                                // The Audience Network ad is shown over the sheet only when the
                                // countdown is not running and the ad has loaded; dismissing it
                                // finishes the activity through the listener from loadFBad.
                                if (!((WallpaperApplication) getApplicationContext()).isRunning) {
                                    if (interstitialAd.isAdLoaded()) {
                                        interstitialAd.show();
                                    }
                                }
                            }
                        })
                .onFailure(
                        new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FullScreenActivity.this, getString(R.string.permission_denied_title), Toast.LENGTH_SHORT).show();
                            }
                        }
                );
        runtimePermissionHandler.checkPermission();
    }

    /**
     * Same flow as onSave, except that the sheet receives SETAS as its mode.
     */
    public void onSetAs(View view) {
        runtimePermissionHandler = new RuntimePermissionHandler(FullScreenActivity.this)
                .addPermission(permissions).setRationalDialogCancelLabel(getResources().getString(R.string.permission_retry))
                .setRationalDialogConfirmLabel(getResources().getString(R.string.permission_iamsure))
                .setRationalDialogContent(getResources().getString(R.string.permission_content))
                .setRationalDialogTitle(getString(R.string.permission_denied_title))
                .setSettingDialogCancelLabel(getString(R.string.permission_cancel))
                .setSettingDialogConfirmLabel(getString(R.string.dialog_settings))
                .setSettingDialogContent(getString(R.string.permission_confirm_content))
                .setSettingDialogTitle(getString(R.string.permission_title))
                .onSuccess(
                        new Runnable() {
                            @Override
                            public void run() {
                                RoundedBottomSheetDialogFragment bottomSheetDialogFragment = new RoundedBottomSheetDialogFragment();
                                Bundle bundle = new Bundle();
                                int i = viewPager.getCurrentItem();
                                String imageUrlHd = playerList.get(i).url;
                                imageUrlHd = imageUrlHd.replace("ico_v", "pic_v");
                                bundle.putString("IMAGE_URL_HD", imageUrlHd);
                                String imageUrlFullHd = playerList.get(i).url;
                                imageUrlFullHd = imageUrlFullHd.replace("ico_v", "orsrc");
                                bundle.putString("IMAGE_URL_FULL_HD", imageUrlFullHd);
                                bundle.putString("ISSAVE", "SETAS");
                                bottomSheetDialogFragment.setArguments(bundle);
                                bottomSheetDialogFragment.show(FullScreenActivity.this.getSupportFragmentManager(), "Dialog");
                                // Same ad rule as onSave, so dismissing this ad also closes the
                                // screen.
                                if (!((WallpaperApplication) getApplicationContext()).isRunning) {
                                    if (interstitialAd.isAdLoaded()) {
                                        interstitialAd.show();
                                    }
                                }
                            }
                        })
                .onFailure(
                        new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FullScreenActivity.this, getString(R.string.permission_denied_title), Toast.LENGTH_SHORT).show();
                            }
                        }
                );
        runtimePermissionHandler.checkPermission();
    }
}
