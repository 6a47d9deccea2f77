/*
 * Shows up to six launcher tiles, each a RelativeLayout with an image, a label and a badge, filled
 * from a list of LauncherItems. setTiles writes each item into the tile with the same index and
 * records the item's appType at that index in appTypes, which setBadge later uses to find the tile
 * for a given type. The tiles are bound through ButterKnife in onFinishInflate, and their clicks
 * are passed on to the listener given to setTileClickListener. setTiles, setBadge and tile clicks
 * therefore all depend on inflation having finished.
 */
package nl.brasalix.android.brasalix_home.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.launcher.LauncherItem;

public class AppRefLayout extends PercentRelativeLayout {

    @BindViews({R.id.tile1, R.id.tile2, R.id.tile3, R.id.tile4, R.id.tile5, R.id.tile6})
    List<RelativeLayout> mTileViews;
    /**
     * Parallel to the filled tiles: entry i is the appType of tile i, or -1 when that item's
     * intent has no appType extra.
     */
    public List<Integer> appTypes = new ArrayList<>();
    /**
     * A single animation instance, started on every tile whose item is tripOnly, so those tiles
     * blink in step.
     */
    Animation blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
    View.OnClickListener tileClickListener;

    public AppRefLayout(Context context) {
        super(context);
    }

    public AppRefLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRefLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A count of 0 or less hides the badge but still writes the number into it. When several tiles
     * carry the same type, only the first gets the badge; a type that no tile carries is ignored.
     */
    public void setBadge(int appType, int count, boolean animate) {
        // Only these app types show a badge
        if (appType == 6 || appType == 5 || appType == 17) {
            if (appTypes.contains(appType)) {
                int pos = appTypes.indexOf(appType);
                // Skips the update when appTypes is longer than the bound tile list.
                if (mTileViews.size() > pos) {
                    TextView badge = ButterKnife.findById(mTileViews.get(pos), R.id.badge);
                    badge.setText(String.valueOf(count));
                    badge.setVisibility(count > 0 ? VISIBLE : GONE);
                    if (animate) {
                        // A new animation on each call, separate from the shared tile blink.
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
                        badge.startAnimation(animation);
                    } else {
                        badge.setAnimation(null);
                    }
                }
            }
        }
    }

    /**
     * appTypes is cleared before the size check, so with more than six items the early return
     * leaves the tiles showing their previous content while setBadge finds no tile for any type.
     */
    public void setTiles(List<LauncherItem> appList) {
        appTypes.clear();
        if (appList.size() > 6) return;

        for (int i = 0; i < mTileViews.size(); i++) {
            ImageView img = ButterKnife.findById(mTileViews.get(i), R.id.tile_img);
            TextView txt = ButterKnife.findById(mTileViews.get(i), R.id.tile_text);
            // Every tile's badge is hidden first, so setBadge has to be called again after each
            // setTiles to show counts.
            ButterKnife.findById(mTileViews.get(i), R.id.badge).setVisibility(GONE);
            if (i < appList.size()) {
                img.setImageDrawable(appList.get(i).icon);
                txt.setText(appList.get(i).label);
                txt.setTextColor(ContextCompat.getColor(getContext(), appList.get(i).visible ? R.color.white : R.color.disabled_color));
                // The item's intent is stored as the tile's tag, so the click listener can read it
                // from the clicked view with getTag.
                mTileViews.get(i).setTag(appList.get(i).intent);
                mTileViews.get(i).setVisibility(VISIBLE);
                String appTypeString = appList.get(i).intent.getStringExtra("appType");
                if (appTypeString == null) appTypeString = "-1";
                // A non-numeric appType extra makes Integer.valueOf throw NumberFormatException,
                // which leaves the remaining tiles unfilled.
                int appType = Integer.valueOf(appTypeString);
                appTypes.add(appType);
                ButterKnife.findById(mTileViews.get(i), R.id.badge).setEnabled(appList.get(i).visible);
                // Items not marked visible stay on screen but are dimmed with a multiply filter
                // and grey text, and the next step makes them unclickable.
                if (!appList.get(i).visible) {
                    img.setColorFilter(ContextCompat.getColor(getContext(), R.color.disabled_color), PorterDuff.Mode.MULTIPLY);
                } else {
                    img.clearColorFilter();
                }
                mTileViews.get(i).setClickable(appList.get(i).visible);
                if (appList.get(i).tripOnly) {
                    mTileViews.get(i).startAnimation(blinkAnimation);
                } else {
                    mTileViews.get(i).clearAnimation();
                }
            } else {
                // INVISIBLE rather than GONE keeps the unused tile's space, so the filled tiles
                // keep their positions.
                mTileViews.get(i).setVisibility(INVISIBLE);
                mTileViews.get(i).setClickable(false);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to wait until the children are inflated, because the tile ids are looked up
        // in this view's own hierarchy.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tile1, R.id.tile2, R.id.tile3, R.id.tile4, R.id.tile5, R.id.tile6})
    public void onTileClick(View view) {
        tileClickListener.onClick(view);
    }

    public void setTileClickListener(View.OnClickListener tileClickListener) {
        this.tileClickListener = tileClickListener;
    }
}
