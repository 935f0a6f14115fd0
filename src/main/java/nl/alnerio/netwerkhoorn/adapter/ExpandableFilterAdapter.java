/*
 * Backs an expandable filter list. Each FilterItem is a group row with its name and an on/off
 * switch and, when expansion is enabled, a single child row showing its description. Switch
 * changes are written straight into the FilterItem objects of the list passed in, so a caller
 * reads the chosen filters back through getData or through its own reference to that list.
 */
package nl.alnerio.netwerkhoorn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.item.FilterItem;

public class ExpandableFilterAdapter extends BaseExpandableListAdapter {

    private ArrayList<FilterItem> data;
    /**
     * When false, no group has children, so no row can expand.
     */
    private boolean expandable;
    private LayoutInflater inflater;

    public ExpandableFilterAdapter(Context context, ArrayList<FilterItem> items, boolean expandable) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = items;
        this.expandable = expandable;
    }

    public ArrayList<FilterItem> getData() {
        return this.data;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A group has at most one child. A description equal to the text "null" counts as absent,
        // so that group gets no child.
        return expandable && !data.get(groupPosition).getDescription().equals("null") ? 1 : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Recycled child rows are reused; only the description text is refreshed.
            convertView = inflater.inflate(R.layout.item_filter_list_expanded, null);
        }

        TextView desc = (TextView)convertView.findViewById(R.id.description);

        desc.setText(data.get(groupPosition).getDescription());

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // getChildView reads the description straight from the group item, so no child object is
        // returned.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return data.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_filter_list, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.filter_title);

        name.setText(data.get(position).getName());

        Switch s = (Switch) convertView.findViewById(R.id.filter_switch);

        // The listener is set before setChecked because a recycled row still carries the listener
        // for its old position. Calling setChecked first could fire that old listener and
        // overwrite the other item's checked state.
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.get(position).setChecked(isChecked);
            }
        });

        // Restores the switch from the item, so a recycled row shows this item's state and not the
        // state of the row it last held.
        s.setChecked(data.get(position).isChecked());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
