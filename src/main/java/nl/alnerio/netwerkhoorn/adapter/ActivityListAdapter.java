/*
 * Turns a list of ActivityItem objects into rows for a list view, using one of two layouts chosen
 * by the type given at construction: 0 for the today list and 1 for the week list. The week layout
 * can also show a placeholder row for items flagged as other. Tapping a normal row opens
 * ActivityActivity with the item passed as a string. setItems replaces the backing list and
 * addItems appends to it, and each refreshes the view.
 */
package nl.alnerio.netwerkhoorn.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.alnerio.netwerkhoorn.R;
import nl.alnerio.netwerkhoorn.activity.ActivityActivity;
import nl.alnerio.netwerkhoorn.helper.Logger;
import nl.alnerio.netwerkhoorn.helper.Strings;
import nl.alnerio.netwerkhoorn.item.ActivityItem;

public class ActivityListAdapter extends BaseAdapter {

    Activity activity;
    List<ActivityItem> items;

    LayoutInflater inflater;
    /**
     * Selects the row layout in getView; values other than 0 and 1 inflate nothing.
     */
    int type;

    public ActivityListAdapter(List<ActivityItem> items, Activity activity, int type) {
        this.activity = activity;
        this.items = items;
        this.type = type;

        try {
            this.inflater = activity.getLayoutInflater();
        } catch (Exception e) {
            Logger.printError(e);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ActivityItem item = getItem(position);

        // A new row is inflated on every call and convertView is never reused, so a view set to
        // GONE on one row cannot carry over to another.
        if (type == 0) {

            //today
            convertView = inflater.inflate(R.layout.item_activity_today_list, null);

            TextView title = (TextView) convertView.findViewById(R.id.activity_title);
            TextView description = (TextView) convertView.findViewById(R.id.activity_description);
            TextView time = (TextView) convertView.findViewById(R.id.activity_time);
            ImageView image = (ImageView) convertView.findViewById(R.id.image_provider);

            title.setText(item.getTitle());
            description.setText(item.getDescription());
            String fullTime = item.getFullTime();
            // Upper-cases the first letter, so "monday 10:00" becomes "Monday 10:00"; strings of
            // one character or fewer are left as they are.
            time.setText(fullTime.length() > 1 ? Character.toUpperCase(fullTime.charAt(0)) + fullTime.substring(1) : fullTime);

            // Without an image URL, Picasso is not called and the ImageView keeps whatever the
            // layout gives it.
            if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                Picasso.with(activity).load(item.getImageUrl()).into(image);
            }

        } else if (type == 1) {

            //this week
            convertView = inflater.inflate(R.layout.item_activity_this_week_list, null);

            TextView title = (TextView) convertView.findViewById(R.id.activity_title);
            TextView description = (TextView) convertView.findViewById(R.id.activity_description);
            TextView date = (TextView) convertView.findViewById(R.id.activity_date);
            ImageView image = (ImageView) convertView.findViewById(R.id.image_provider);
            TextView placeholder = (TextView) convertView.findViewById(R.id.text_placeholder);

            RelativeLayout main_layout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
            RelativeLayout other_layout = (RelativeLayout) convertView.findViewById(R.id.other_layout);

            // Placeholder rows hide the normal content and show only the placeholder text. They
            // also get no click listener below.
            if (item.getOther()) {

                main_layout.setVisibility(View.GONE);
                other_layout.setVisibility(View.VISIBLE);

                placeholder.setText(item.getPlaceholder());
            } else {

                title.setText(item.getTitle());
                description.setText(item.getDescription());

                // The date line is hidden when there is no time text or when the item's showDate
                // flag is off.
                if (item.getFullTime() != null && item.getFullTime().length() > 0 && item.showDate) {
                    String fullTime = item.getFullTime();
                    date.setText(Character.toUpperCase(fullTime.charAt(0)) + fullTime.substring(1));
                } else {
                    date.setVisibility(View.GONE);
                }

                if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                    Picasso.with(activity).load(item.getImageUrl()).into(image);
                }
            }

        }

        // Only real activities open the detail screen; the item is passed as its toString() value
        // under Strings.bundle_activity.
        if(!item.getOther()){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(activity, ActivityActivity.class);
                    i.putExtra(Strings.bundle_activity, item.toString());
                    activity.startActivity(i);
                }
            });
        }

        return convertView;
    }

    @Override
    public int getCount() {

        // If items is null, size() throws and the exception is caught, so the list shows as empty.
        try{
            return items.size();
        }catch(Exception e){
            Logger.printError(e);
        }

        return 0;
    }

    @Override
    public ActivityItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    public void setItems(List<ActivityItem> items) {
        // Keeps a reference to the caller's list itself, so later changes to that list show after
        // the next notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<ActivityItem> items){
        // Appends into the stored list, which is the one passed to the constructor or to setItems,
        // so the caller's list grows too.
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
