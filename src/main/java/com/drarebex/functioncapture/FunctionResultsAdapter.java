/*
 * Expandable list adapter that shows named result rows under each group name. The constructor
 * builds a grid of ResultItems with one row for each child name in every group, so all groups have
 * the same number of children. A group's rows stay collapsed until markExpanded flags it. Until
 * then, groups 1 to 3 show the two placeholder strings in their first row and hide the rest, while
 * other groups show nothing. The expanded flags only ever change from false to true.
 */
package com.drarebex.functioncapture;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.lang.reflect.Array;

/**
 * Adapter acting as a data source for the FunctionResultsList.
 */
public final class FunctionResultsAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;

    private ResultItem[][] children;

    private String[] groupNames;
    private String[] childNames;
    private boolean[] expanded;
    private String[] placeholders;

    /**
     * Array.newInstance with the dimensions {groups, childNames.length} builds a rectangular
     * array; for example, 4 groups and 3 child names give 12 items, each named after its column,
     * with no result set here.
     */
    private ResultItem[][] createChildren() {
        int[] dim = {getGroupCount(), childNames.length};
        ResultItem[][] result = (ResultItem[][]) Array.newInstance(ResultItem.class, dim);
        for (int group = 0; group < getGroupCount(); group++) {
            for (int child = 0; child < childNames.length; child++) {
                result[group][child] = new ResultItem();
                result[group][child].setName(childNames[child]);
            }
        }
        return result;
    }

    /**
     * Constructor of this class.
     */
    public FunctionResultsAdapter(String[] groupNames, String[] childNames, LayoutInflater inflater, String[] placeholders) {
        this.groupNames = groupNames;
        this.childNames = childNames;
        this.inflater = inflater;
        children = createChildren();
        // There is one flag per group, and all start as false.
        if (expanded == null)
            expanded = new boolean[groupNames.length];
        // placeholders must hold at least two entries, because getChildView reads indexes 0 and 1.
        this.placeholders = placeholders;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children[groupPosition][childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {
        // A recycled view is reused only if it contains the data-row name field; otherwise the row
        // layout is inflated.
        if (convertView == null || convertView.findViewById(R.id.datarow_name) == null) {
            convertView = inflater.inflate(R.layout.item_datarow, null); //inflater needed to inflate the child layout
        }
        TextView name = (TextView)convertView.findViewById(R.id.datarow_name);
        TextView result = (TextView)convertView.findViewById(R.id.datarow_result);
        if (expanded[groupPosition]) {
            setVisibilityIfChanged(name, View.VISIBLE);
            setVisibilityIfChanged(result, View.VISIBLE);
            ResultItem child = (ResultItem) getChild(groupPosition, childPosition);
            name.setText(child.getName());
            result.setText(child.getResult());
        } else {
            // A collapsed group 1, 2 or 3 shows the placeholders in row 0 only; group 0 and any
            // group above 3 hide every row.
            if (groupPosition == 1 || groupPosition == 2 || groupPosition == 3) {
                if (childPosition == 0) {
                    // show the placeholder texts in the first row only
                    setVisibilityIfChanged(name, View.VISIBLE);
                    setVisibilityIfChanged(result, View.VISIBLE);
                    name.setText(placeholders[0]);
                    result.setText(placeholders[1]);
                } else {
                    setVisibilityIfChanged(name, View.GONE);
                    setVisibilityIfChanged(result, View.GONE);
                }
            } else {
                setVisibilityIfChanged(name, View.GONE);
                setVisibilityIfChanged(result, View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groupNames.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View
            convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_datagroup, null);//inflater needed to inflate the parent layout
        }
        TextView resultName = (TextView)convertView.findViewById(R.id.datagroup_name);
        resultName.setText(groupNames[groupPosition]);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which stay stable because the arrays never change size after
        // construction.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static void setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility)
            view.setVisibility(visibility);
    }

    /**
     * marks that an item has been expanded (always sets it to expanded)
     */
    public final void markExpanded(boolean expand, int item) {
        expanded[item] = true;
    }

}
