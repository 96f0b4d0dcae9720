/*
 * Shows a TabBarAdapter's rows as one row of equal-width buttons, one per adapter position,
 * rebuilt from scratch on every layout pass. setAdapter registers a DataSetObserver, so any
 * adapter change calls requestLayout. onLayout then drops the old buttons and makes new ones
 * through createButton. The selected position is only a stored index that the rebuild applies, so
 * callers change the highlight by calling setSelection and then requesting a layout.
 */
package com.dradetia.core.views;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.dradetia.core.adapters.TabBarAdapter;

public class ButtonListView extends AdapterView<TabBarAdapter> {

    TabBarAdapter adapter;

    /**
     * Index of the button marked selected on the next rebuild; it is not checked against the
     * adapter count.
     */
    int selectedPosition = 0;

    private int textColor;

    AdapterView.OnItemSelectedListener onItemSelectedListener;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public ButtonListView(Context context) {
        super(context);
    }

    public ButtonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public TabBarAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return getChildAt(selectedPosition);
    }

    @Override
    public void setAdapter(TabBarAdapter adapter) {
        // The old adapter is unregistered before the switch, so its later changes no longer
        // trigger layouts of this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
        // Only stores the position. The buttons pick it up on the next rebuild, which happens on
        // the next layout pass.
        selectedPosition = position;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    View createButton(int position) {

        // The adapter's view is cast to Button and getItem to Cursor; the cursor's "Name" column
        // at its current position becomes the label, replacing any text the adapter set.
        Button view = (Button) adapter.getView(position, null, this);
        view.setTextColor(textColor);
        Cursor c = (Cursor) adapter.getItem(position);

        view.setOnClickListener(new ButtonListClickListener(this));
        view.setText(c.getString(c.getColumnIndex("Name")));

        return view;
    }

    /**
     * - create button for each entry
     * - add button to layout
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // add views
        if (adapter != null) {

            removeAllViewsInLayout();

            int width = getWidth();
            int height = getHeight();
            int count = adapter.getCount();
            // Integer division: a width of 320 with 3 entries gives 106 px per button and leaves 2
            // px unused on the right; zero entries skip the loop.
            int childWidth = count > 0 ? width / count : 0;

            for (int i = 0; i < count; i++) {
                Button v = (Button) createButton(i);
                if (selectedPosition == i) {
                    v.setSelected(true);
                }
                v.layout(childWidth * i, 0, childWidth * i + childWidth, height);
                // addViewInLayout attaches the button without requesting another layout, so the
                // rebuild does not trigger itself again.
                addViewInLayout(v, i, null, true);
            }
            invalidate();
        }
    }
}
