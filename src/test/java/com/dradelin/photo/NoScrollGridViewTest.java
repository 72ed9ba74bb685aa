/*
 * Robolectric test that a NoScrollGridView measures to the full height of its content rather than
 * the height it is offered. Nine 40-pixel cells in two columns make five rows, so the expected
 * height is 5 × 40 = 200, even under an AT_MOST limit of 100.
 */
package com.dradelin.photo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.*;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoScrollGridViewTest {
    @Test
    public void measuresEveryRow() {
        Context context = RuntimeEnvironment.getApplication();
        NoScrollGridView grid = new NoScrollGridView(context);
        // Two columns turn the nine items into ceil(9 / 2) = 5 rows, and the last row holds one
        // cell.
        grid.setNumColumns(2);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return 9; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View old, ViewGroup parent) {
                View cell = new View(context);
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 40));
                return cell;
            }
        });
        // Offered 100, it takes all five rows of 40
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(200, grid.getMeasuredHeight());
    }
}
