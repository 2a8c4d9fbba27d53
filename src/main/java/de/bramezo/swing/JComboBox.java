/*
 * A drop-down list backed by an Android Spinner whose adapter reads the items list. addNotify
 * creates both the list and the spinner, so every other method needs it to have run first.
 * Selection calls go straight to the spinner. Adding an item swaps in a new adapter and restores
 * the previous position. Items are shown through their string form in black text, and null shows
 * as "null".
 */
package de.bramezo.swing;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.bramezo.awt.Dimension;
import de.bramezo.awt.Toolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class JComboBox extends JComponent
{
    private List<Object> items;
    public JComboBox()
    {
    }

    public Dimension getPreferredSize()
    {
        View view = getPeer();
        // The current width and height are passed as the measure arguments, and the spinner's
        // measured size is reported.
        view.measure(getWidth(), getHeight());
        return new Dimension(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public void addItem(Object object)
    {
        items.add(object);
        Spinner spinner = (Spinner) getPeer();
        // A fresh adapter is set after each add so the spinner reloads the whole list; the
        // selection it resets to the first entry is chosen again.
        int selected = spinner.getSelectedItemPosition();
        spinner.setAdapter(new MySpinnerAdapter());
        // Position 0 needs no restoring, because a new adapter already starts there.
        if(selected > 0)
        {
            spinner.setSelection(selected);
        }
    }

    public void setSelectedItem(Object item)
    {
        Spinner spinner = (Spinner) getPeer();
        SpinnerAdapter adapter = spinner.getAdapter();
        // Searches from the last entry down, so among equal items the last one is selected.
        // Objects.equals lets null match null, and no match leaves the selection alone.
        for(int i=adapter.getCount()-1;i>=0;i--)
        {
            if(Objects.equals(adapter.getItem(i), item))
            {
                spinner.setSelection(i);
                break;
            }
        }
    }

    public Object getSelectedItem()
    {
        Spinner spinner = (Spinner) getPeer();
        return spinner.getSelectedItem();
    }

    public void setSelectedIndex(int index)
    {
        Spinner spinner = (Spinner) getPeer();
        spinner.setSelection(index);
    }

    /**
     * Returns the position boxed as an Integer, just as the spinner reports it.
     */
    public Object getSelectedIndex()
    {
        Spinner spinner = (Spinner) getPeer();
        return spinner.getSelectedItemPosition();
    }

    @Override
    public void addNotify()
    {
        items = new ArrayList<Object>();
        Spinner spinner = new MySpinner(Toolkit.getDefaultToolkit().getActivity());
        spinner.setAdapter(new MySpinnerAdapter());
        setPeer(spinner);
    }

    /**
     * Empty because the spinner arranges its own content, so no container layout runs.
     */
    @Override
    public void doLayout()
    {
    }

    class MySpinner extends Spinner
    {
        public MySpinner(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            // As in the button peer, the measured size follows the size given from outside.
            setMeasuredDimension(w, h);
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    class MySpinnerAdapter extends BaseAdapter
    {
        public void registerDataSetObserver(DataSetObserver observer)
        {
            super.registerDataSetObserver(observer);
        }

        public long getItemId(int position)
        {
            // The position doubles as the item id.
            return position;
        }

        public Object getItem(int position)
        {
            return items.get(position);
        }

        public int getCount()
        {
            return items.size();
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is built on each call, ignoring convertView, and its text is forced
            // to black.
            LinearLayout layout = new LinearLayout(Toolkit.getDefaultToolkit().getActivity());
            TextView tv = new TextView(Toolkit.getDefaultToolkit().getActivity());
            layout.addView(tv);
            // String concatenation turns a null item into "null" instead of failing.
            tv.setText("" + getItem(position));
            tv.setTextColor(Color.BLACK);
            return layout;
        }
    }
}
