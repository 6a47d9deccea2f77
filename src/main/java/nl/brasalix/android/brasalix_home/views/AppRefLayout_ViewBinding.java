/*
 * Connects an AppRefLayout to its six tile views. The constructor, reached through
 * ButterKnife.bind in AppRefLayout.onFinishInflate, looks each tile up by id in the source view,
 * gives it a debouncing click listener that calls target.onTileClick, and fills target.mTileViews
 * with the tiles in tile1 to tile6 order. unbind reverses this by clearing the target's list and
 * each tile's listener, and it can run only once per instance.
 */
package nl.brasalix.android.brasalix_home.views;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.brasalix.android.brasalix_home.R;

public class AppRefLayout_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null target marks the binding as already cleared.
     */
    private AppRefLayout target;

    /**
     * These references are kept so that unbind can detach the click listeners later.
     */
    private View tile1View;
    private View tile2View;
    private View tile3View;
    private View tile4View;
    private View tile5View;
    private View tile6View;

    public AppRefLayout_ViewBinding(final AppRefLayout target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from source; the quoted text names the
        // member that needed the view in that error message.
        view = Utils.findRequiredView(source, R.id.tile1, "method 'onTileClick'");
        tile1View = view;
        // DebouncingOnClickListener drops clicks that arrive before it resets, so rapid repeated
        // taps reach onTileClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTileClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tile2, "method 'onTileClick'");
        tile2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTileClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tile3, "method 'onTileClick'");
        tile3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTileClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tile4, "method 'onTileClick'");
        tile4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTileClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tile5, "method 'onTileClick'");
        tile5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTileClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tile6, "method 'onTileClick'");
        tile6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTileClick(p0);
            }
        });

        // The list order fixes tile indices: index 0 is tile1, the slot setTiles fills with the
        // first LauncherItem. findRequiredViewAsType also checks that each view is a
        // RelativeLayout.
        target.mTileViews = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.tile1, "field 'mTileViews'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.tile2, "field 'mTileViews'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.tile3, "field 'mTileViews'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.tile4, "field 'mTileViews'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.tile5, "field 'mTileViews'", RelativeLayout.class),
                Utils.findRequiredViewAsType(source, R.id.tile6, "field 'mTileViews'", RelativeLayout.class));
    }

    @Override
    public void unbind() {
        AppRefLayout target = this.target;
        // A second call throws IllegalStateException instead of acting on fields that are already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // From here on the target's mTileViews is null, so setTiles or setBadge on that layout
        // would fail.
        target.mTileViews = null;

        // Detaching each listener stops later clicks from reaching a target that is no longer
        // bound.
        tile1View.setOnClickListener(null);
        tile1View = null;
        tile2View.setOnClickListener(null);
        tile2View = null;
        tile3View.setOnClickListener(null);
        tile3View = null;
        tile4View.setOnClickListener(null);
        tile4View = null;
        tile5View.setOnClickListener(null);
        tile5View = null;
        tile6View.setOnClickListener(null);
        tile6View = null;
    }
}
