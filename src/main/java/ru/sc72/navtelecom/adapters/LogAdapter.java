/*
 * Renders a list of stored `Message` events as log rows, one per list element, held by reference.
 * Each row shows an up or down icon chosen by the event's `type`, the event's name, the date
 * reformatted from the stored `date` string and the time taken from it. Unread events get a light
 * grey background, read ones white.
 */
package ru.sc72.navtelecom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.sc72.navtelecom.R;
import ru.sc72.navtelecom.database.navtelecom_db;
import ru.sc72.navtelecom.models.Message.Message;

public class LogAdapter extends BaseAdapter {
    Context _context;
    ArrayList<Message> events;
    LayoutInflater inflater;
    /**
     * Holds only the most recently built row; `getView` overwrites it on every call.
     */
    View cell;
    navtelecom_db db;
    public LogAdapter(Context context,ArrayList<Message> events){
        this._context = context;
        db = new navtelecom_db(context);
        this.events = events;
        this.inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call; the recycled view argument is ignored.
        cell = inflater.inflate(R.layout.log_cell,viewGroup,false);
        Message tmp = (Message) getItem(i);
        ImageView type_image = (ImageView) cell.findViewById(R.id.type_image);
        TextView event_title = (TextView) cell.findViewById(R.id.eventName);
        TextView event_date = (TextView) cell.findViewById(R.id.date_event);
        TextView event_time = (TextView) cell.findViewById(R.id.time_event);
        // Codes above 200 get the up icon and all others the down icon, so the output codes 201 to
        // 214 written by `CommandAdapter` show as up. The title is `name` in both cases.
        if(tmp.type > 200){
            type_image.setImageResource(R.drawable.icon_log_up);
            event_title.setText(tmp.name);
        }
        else {
            type_image.setImageResource(R.drawable.icon_log_down);
            event_title.setText(tmp.name);
        }

        // Expects `date` laid out as year-month-day at indices 0-4, 5-7 and 8-10, and rebuilds it
        // as day.month.year; a string shorter than 19 characters makes `substring` throw.
        event_date.setText(tmp.date.substring(8,10)+"."+tmp.date.substring(5,7)+"."+tmp.date.substring(0,4));
        // Takes characters 10 to 18, so the shown time keeps whatever separator sits at index 10
        // ahead of the hours, minutes and seconds.
        event_time.setText(tmp.date.substring(10,19));
        // A `read` flag of 0 marks an unread event; any other value counts as read.
        if(tmp.read == 0){
            cell.setBackgroundResource(R.color.light_grey);
        }
        else cell.setBackgroundResource(android.R.color.white);

       return cell;
    }
}
