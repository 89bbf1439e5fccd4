/*
 * Base list adapter for the file browsers. It holds the entries to show in items and the user's
 * selection in checkedItems, and renders each row from the layout that getRowLayout returns.
 * Subclasses supply the data source and navigation: they fill items and then call
 * notifyDataSetChanged, while the shared activity receives row clicks and refreshView calls.
 * Favorite and checkbox views carry their row position as a tag, and toggleFavorite and
 * onCheckChanged later use that tag to find the entry in items.
 */
package com.solvalio.views.filebrowser;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvalio.activities.viewer.FileBrowserActivity;
import com.solvalio.activities.viewer.R;
import com.solvalio.android.util.StringProvider;
import com.solvalio.settings.AppSettings;
import com.solvalio.viewer.search.ViewUtils;
import com.solvalio.views.CheckableImageView;
import com.solvalio.views.filebrowser.entries.BrowserEntry;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides an adapter to render file or folder entries.
 */
public abstract class BrowserEntryAdapter extends BaseAdapter {

    // items (files and folders) to display in the list. This field is directly
    // accessed by several
    // other classes in this package
    protected List<BrowserEntry> items = new ArrayList<BrowserEntry>();
    /**
     * Selected entries, matched by equals in bindChecked and onCheckChanged; both clearItems and
     * uncheckAll empty this list.
     */
    protected List<BrowserEntry> checkedItems = new ArrayList<BrowserEntry>();

    protected LayoutInflater inflater;

    /*
     * Reference to the parent activity. It is used for context where necessary,
     * and to send callbacks
     */
    protected FileBrowserActivity activity;

    /**
     * Icon and label defaults set by the constructor; they are protected so subclasses can replace
     * them before rows are bound.
     */
    protected int folderIconRes;
    protected int fileIconRes;
    protected String folderLabel;

    protected DateFormat dateFormat;

    /**
     * A single instance shared by all adapters; the "0.00" pattern always prints two decimals, as
     * in 1.50.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Decided on the first getView call, where null means not yet decided; after that the same
     * value is reused for every row.
     */
    Boolean tintDetails = null;
    int detailsColor;

    public BrowserEntryAdapter(FileBrowserActivity activity) {
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;

        folderIconRes = R.drawable.folder;
        fileIconRes = R.drawable.pdffile;
        folderLabel = StringProvider.getString("folder");

        // The pattern yields month/day/year with a 12-hour clock and an AM/PM marker.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa");
    }

    /**
     * Picks the unit by thresholds of 1024 and 1024*1024. An input of 500.0 gives "500.0b" through
     * plain double concatenation, 1536.0 gives 1.5 formatted as "1.50kb", and 3145728.0 gives
     * "3.00mb"; no unit above megabytes is used.
     */
    public static String formatSize(double size) {
        if (size < 1024.0)
            return size + "b";
        else if (size < 1024 * 1024)
            return decimalFormat.format(size / 1024) + "kb";
        else
            return decimalFormat.format(size / (1024 * 1024)) + "mb";
    }
    
    public abstract void goToRoot();

    /**
     * Navigates to its parent directory.
     */
    public abstract void goUp();
    
    /**
     * Navigates to the provided path.
     */
    public abstract void navigateTo(BrowserEntry entry);

    public abstract void openItem(int position);
    
    public abstract void refresh();
    
    public abstract void onStart();
    
    public abstract void onPause();
    
    public abstract void onResume();
    
    public void toggleFavorite(ImageView image) {
        // The tag is the row position written by bindFavorite, so the path lookup assumes items
        // has not changed since the row was bound.
        int index = (Integer) image.getTag();
        String path = items.get(index).getPath();
        // The stored favorite state decides the direction, so each call flips the favorite in
        // AppSettings and swaps the star image to match.
        if (AppSettings.isFavorite(path)) {
            AppSettings.removeFavoriteFile(path);
            image.setImageResource(R.drawable.filestaroff);
        } else {
            AppSettings.addFavoriteFile(path);
            image.setImageResource(R.drawable.filestaron);
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // A recycled row view is reused as it is; only a null view causes a new row to be inflated
        // from getRowLayout.
        if (v == null) {
            v = inflater.inflate(getRowLayout(), null);
        }

        BrowserEntry fe = items.get(position);
                                
        // Folders are bound here with the folder icon and label; every other entry goes through
        // bindRow, which subclasses may override.
        if (fe.isFolder()) {
            ((ImageView) v.findViewById(R.id.fileBrowserRowIcon)).setImageResource(folderIconRes);
            ((TextView) v.findViewById(R.id.fileBrowserRowLabel)).setText(fe.getName());
            if (showsDetailsLine()) {
                ((TextView) v.findViewById(R.id.fileBrowserRowDetails)).setText(folderLabel + ", " +  fe.getDescription());
            } else {
                ((TextView) v.findViewById(R.id.fileBrowserRowDetails)).setText(folderLabel);
            }
        } else {
            bindRow(fe, v, position);
        }

        if (tintDetails == null) {
            // Tinting applies only on tablets running an API level below Honeycomb; the color is
            // set at the same moment, so both values are fixed once together.
            tintDetails = (ViewUtils.isTablet(activity)) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
            detailsColor = Color.rgb(0x84, 0x84, 0x84);
        }

        if (tintDetails) {
            TextView details = (TextView) v.findViewById(R.id.fileBrowserRowDetails);
            if (details != null) {
                details.setTextColor(detailsColor);
            }
        }

        bindFavorite(fe, v, position);
        bindChecked(fe, v, position);

        return v;
    }

    protected void bindFavorite(Object fe, View v, int position) {
        ImageView favorite = (ImageView) v.findViewById(R.id.fileBrowserRowFavorites);
        // The star shows only when the activity enables menus; otherwise it is set to GONE so it
        // takes no space in the row.
        if (favorite != null && activity.isMenuEnabled()) {
            favorite.setVisibility(View.VISIBLE);
            favorite.setTag(position);
            favorite.setOnClickListener(activity);
            if (AppSettings.isFavorite(((BrowserEntry) fe).getPath())) {
                favorite.setImageResource(R.drawable.filestaron);
            } else {
                favorite.setImageResource(R.drawable.filestaroff);
            }
        } else if (favorite != null) {
            favorite.setVisibility(View.GONE);
        }
    }

    protected void bindChecked(Object fe, View v, int position) {
        CheckableImageView checked = (CheckableImageView) v.findViewById(R.id.fileBrowserChecked);
        if (checked != null) {
            checked.setOnClickListener(activity);
            // The checked state is set on every bind, because a recycled view would otherwise keep
            // the previous row's state.
            checked.setChecked(checkedItems.contains(fe));
            checked.setTag(position);
        }
    }

    protected void bindRow(Object fe, View v, int position) {
        ((ImageView) v.findViewById(R.id.fileBrowserRowIcon)).setImageResource(fileIconRes);
        ((TextView) v.findViewById(R.id.fileBrowserRowLabel)).setText(((BrowserEntry) fe).getName());
        String size = formatSize((((BrowserEntry) fe).getSize()));
        if (showsDetailsLine()) {
            ((TextView) v.findViewById(R.id.fileBrowserRowDetails)).setText(size + ", " +  ((BrowserEntry) fe).getDescription());
        } else {
            ((TextView) v.findViewById(R.id.fileBrowserRowDetails)).setText(size);
        }
    }

    protected abstract boolean showsDetailsLine();

    protected int getRowLayout() {
        // With search enabled the row includes the checkbox; otherwise the layout without it is
        // used.
        return activity.isSearchEnabled() ? R.layout.filebrowserrow : R.layout.filebrowserrow_nocheckbox;
    }

    public void uncheckAll() {
        checkedItems.clear();

        // Uncheck all checkboxes in the listview
        for (int i = 0; i < activity.getFileList().getChildCount(); i++) {
            if (activity.getFileList().getChildAt(i) instanceof RelativeLayout) {
                CheckableImageView checkbox = (CheckableImageView) activity.getFileList().getChildAt(i)
                        .findViewById(R.id.fileBrowserChecked);
                if (checkbox != null)
                    checkbox.setChecked(false);
            }
        }
        activity.refreshView();
    }
    
    public void onCheckChanged(CheckableImageView checkbox){
        int initialSize = getCheckedCount();
        // Resolves the entry from the position tag that bindChecked stored on the checkbox.
        Object fe = items.get((Integer) checkbox.getTag());
        if (checkbox.isChecked())
            checkedItems.add((BrowserEntry) fe);
        else
            checkedItems.remove((BrowserEntry) fe);

        // Refreshes only when the count changed. Removing an entry that was not selected leaves
        // the size equal and skips refreshView, while adding always grows the list, even for an
        // entry already present.
        if (initialSize != getCheckedCount())
            activity.refreshView();
    }

    public int getCheckedCount() {
        return checkedItems.size();
    }

    protected void clearItems() {
        // Clearing both lists keeps checkedItems from holding entries of the previous folder.
        items.clear();
        checkedItems.clear();
        activity.refreshView();
    }

    /***
     * @return It returns the file selected
     */
    public File currentFile() {
        return null;
    }
}
