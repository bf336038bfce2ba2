/*
 * Checks the record navigation fragment hosted alone in a plain FragmentActivity. It must show
 * five labelled cells: the first four open the record page with record_type 1 to 4, and the fifth
 * opens the policy grid. show builds the host and commits the fragment at once, and click feeds a
 * real cell view to the grid before taking the started intent. The policy test runs only when the
 * policy activity class can be loaded.
 */
package com.lorlania.kangxi.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.activity.RecordPageActivity;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordNavigatePageFragmentTest {

    /**
     * Named as a string rather than a class literal, so this file compiles and runs whether or not
     * that class is present.
     */
    private static final String POLICY_GRID = "com.lorlania.kangxi.activity.policyNavigateActivity";

    private FragmentActivity host;
    private GridView grid;

    private void show() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new RecordNavigatePageFragment(R.layout.fragment_navigate_page)).commit();
        // Runs the commit now, so the grid exists when findViewById is called on the next line.
        host.getSupportFragmentManager().executePendingTransactions();
        grid = (GridView) host.findViewById(R.id.gridView1);
    }

    private Intent click(int cell) {
        // A freshly built cell view is passed so the click handler gets a real view, then the
        // intent it started is taken from the host.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void fiveCellsAndTheFourRecordCellsOpenTheirType() {
        show();
        assertEquals("档案", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        String[] labels = {"住院", "门诊", "体检", "疫苗", "保单"};
        assertEquals(5, grid.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            TextView label = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text);
            assertEquals(labels[i], label.getText().toString());
        }
        for (int i = 0; i < 4; i++) {
            Intent started = click(i);
            assertEquals(RecordPageActivity.class.getName(), started.getComponent().getClassName());
            // record_type is the cell position plus one as a string: cell 0 gives "1" and cell 3
            // gives "4".
            assertEquals(String.valueOf(i + 1), started.getStringExtra("record_type"));
        }
    }

    /** The policy grid is the policies area's screen: built only once that area is in. */
    @Test
    public void policyCellOpensThePolicyGrid() {
        try {
            Class.forName(POLICY_GRID);
        } catch (ClassNotFoundException e) {
            // When the class cannot be loaded, the test is marked skipped instead of failed.
            Assume.assumeNoException(e);
        }
        show();
        Intent started = click(4);
        assertEquals(POLICY_GRID, started.getComponent().getClassName());
        assertEquals("policy", started.getStringExtra("policy_type"));
    }
}
