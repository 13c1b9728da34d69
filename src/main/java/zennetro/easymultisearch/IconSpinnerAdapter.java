/*
 * Builds the rows of the engine spinner. ArrayAdapter inflates R.layout.spinner_row and fills its
 * text view with the engine name, and withIcon then puts the drawable at the same position to the
 * left of that text. The same path serves both the closed spinner and its drop-down list.
 */
package zennetro.easymultisearch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter showing each search engine's name beside its icon. Order must match
 * MainActivity.searchEngines and R.array.spinner_se.
 */
public class IconSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Indexed by adapter position, so it needs at least as many entries as the string array passed
     * in. A shorter array makes withIcon throw ArrayIndexOutOfBoundsException.
     */
    int[] icons = {
            R.drawable.se_google,
            R.drawable.se_yandex,
            R.drawable.se_baidu,
            R.drawable.se_duckduckgo,
            R.drawable.se_bing,
            R.drawable.se_ask,
            R.drawable.se_yahoo,
            R.drawable.se_aol,
            R.drawable.se_wow,
            R.drawable.se_webcrawler,
            R.drawable.se_info,
            R.drawable.se_searchcom};

    public IconSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, R.layout.spinner_row, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withIcon(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withIcon(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Finds the text view by R.id.weekofday, not by the id given to the constructor. The icon goes
     * on the left, and 0 for the other sides means no drawable there.
     */
    private View withIcon(int position, View row) {
        ((TextView) row.findViewById(R.id.weekofday))
                .setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        return row;
    }
}
