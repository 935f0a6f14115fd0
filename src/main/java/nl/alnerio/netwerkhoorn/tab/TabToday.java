package nl.alnerio.netwerkhoorn.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import nl.alnerio.netwerkhoorn.adapter.ActivityListAdapter;
import nl.alnerio.netwerkhoorn.item.ActivityItem;

/**
 * The today tab: a list of activity rows. Items given before the list exists show once it does.
 */
public class TabToday extends Fragment {

    List<ActivityItem> items;
    ActivityListAdapter adapter;
    /**
     * The ActivityListAdapter row type: 0 for today's rows.
     */
    int type = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new ActivityListAdapter(items, getActivity(), type);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        return listView;
    }

    public void setItems(List<ActivityItem> items) {
        this.items = items;
        if (adapter != null)
            adapter.setItems(items);
    }
}
