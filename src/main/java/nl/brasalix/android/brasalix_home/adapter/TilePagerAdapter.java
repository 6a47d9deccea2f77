/*
 * Pages launcher tiles in groups of six through a ViewPager, inflating one AppRefLayout per page
 * and keeping those layouts in a list indexed by page. Badge counts for tile types 5, 6 and 17 are
 * pushed to every built page. setItems replaces the tiles and forces all pages to be rebuilt; a
 * click starts the tile's intent, launches another app or sends a broadcast.
 */
package nl.brasalix.android.brasalix_home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import nl.brasalix.android.brasalix_home.R;
import nl.brasalix.android.brasalix_home.launcher.LauncherItem;
import nl.brasalix.android.brasalix_home.views.AppRefLayout;

public class TilePagerAdapter extends PagerAdapter implements View.OnClickListener {

  /**
   * Indexed by page position; entries are null for positions skipped when a later page was built
   * first.
   */
  private List<AppRefLayout> layouts = new ArrayList<>();
  private Context context;

  private int sixValue;
  private boolean sixFlag;

  private int fiveValue;
  private boolean fiveFlag;

  private int seventeenValue;
  private boolean seventeenFlag;

  public TilePagerAdapter(Context context) {
    this.context = context;
  }

  private List<LauncherItem> items;



  @Override
  public int getCount() {
    // One page per six items, rounded up: 13 items give ceil(2.17) = 3 pages.
    return items != null ? (int) Math.ceil(items.size() / 6d) : 0;
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager drop and rebuild its pages on notifyDataSetChanged, so pages
    // reflect the new items.
    return PagerAdapter.POSITION_NONE;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return String.valueOf(position);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Page 2 of 13 items takes subList(12, 13), a single tile.
    List<LauncherItem> pageItems = items.subList(position * 6, Math.min(items.size(), position * 6 + 6));
    LayoutInflater inflater = LayoutInflater.from(context);
    AppRefLayout layout = (AppRefLayout) inflater.inflate(R.layout.app_ref_layout, container, false);
    // Pads the list with nulls up to the position: with one stored layout, position 3 adds two
    // nulls and puts the layout at index 3.
    if (layouts.size() <= position) {
      int missing = position - layouts.size();
      for (int i = 0; i < missing; i++) {
        layouts.add(null);
      }
      layouts.add(layout);
    } else {
      layouts.set(position, layout);
    }
    layout.setTileClickListener(this);
    layout.setTiles(pageItems);
    // A fresh page gets the current badge values at once, as the setters only reach pages already
    // in the list.
    applyTypeFive(layout);
    applyTypeSix(layout);
    applyTypeSeventeen(layout);
    container.addView(layout);
    return layout;
  }

  public void setFiveState(int count, boolean animate) {
    // Layouts are touched only when the count or the animate flag changes; the new values are
    // stored either way.
    boolean updated = fiveValue != count || animate != fiveFlag;
    fiveValue = count;
    fiveFlag = animate;
    if (updated) {
      for (AppRefLayout layout : layouts) {
        applyTypeFive(layout);
      }
    }
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  public void setItems(List<LauncherItem> items) {
    this.items = items;
    // Old layouts are dropped before the rebuild so badge updates reach only pages of the new
    // items.
    layouts.clear();
    notifyDataSetChanged();
  }

  @Override
  public boolean isViewFromObject(View view, Object o) {
    return view == o;
  }

  public void setSixState(int count, boolean animate) {
    boolean updated = sixValue != count || animate != sixFlag;
    sixValue = count;
    sixFlag = animate;
    if (updated) {
      for (AppRefLayout layout : layouts) {
        applyTypeSix(layout);
      }
    }
  }

  public void setSeventeenState(int count, boolean animate) {
    boolean updated = seventeenValue != count || animate != seventeenFlag;
    seventeenValue = count;
    seventeenFlag = animate;
    if (updated) {
      for (AppRefLayout layout : layouts) {
        applyTypeSeventeen(layout);
      }
    }
  }

  private void applyTypeFive(AppRefLayout layout) {
    if (layout == null) {
      return;
    }
    // Only a page holding a tile of this type shows the badge.
    if (layout.appTypes.contains(5)) {
      layout.setBadge(5, fiveValue, fiveFlag);
    }
  }

  private void applyTypeSix(AppRefLayout layout) {
    if (layout == null) {
      return;
    }
    if (layout.appTypes.contains(6)) {
      layout.setBadge(6, sixValue, sixFlag);
    }
  }

  private void applyTypeSeventeen(AppRefLayout layout) {
    if (layout == null) {
      return;
    }
    if (layout.appTypes.contains(17)) {
      layout.setBadge(17, seventeenValue, seventeenFlag);
    }
  }

  public int getSixValue() {
    return sixValue;
  }

  public int getSeventeenValue() {
    return seventeenValue;
  }

  @Override
  public void onClick(View view) {
    // Each tile's tag holds its Intent; a result extra of 999 names a package to launch, any other
    // value is broadcast with the showTools action and nothing starts here.
    Intent startIntent = (Intent) view.getTag();
    String flag = null;
    if (startIntent.hasExtra("result")) {
      flag = startIntent.getExtras().getString("result");
    }
    if (flag != null) {
      if (flag.equals("999")) {
        // Launch other application
        String pkg = startIntent.getExtras().getString("package");
        // getLaunchIntentForPackage returns null for an app without a launcher entry: nothing starts.
        startIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (startIntent == null) {
          return;
        }

      } else {
        Intent intent = new Intent();
        intent.setAction("nl.trackapp.android.showTools");
        intent.putExtra("result", flag);
        context.sendBroadcast(intent);
        return;
      }
    }

    context.startActivity(startIntent);
  }
}
