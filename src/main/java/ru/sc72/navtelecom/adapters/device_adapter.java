/*
 * Binds a list of device objects to device_cell rows, showing each device's name, a type icon, a
 * warning marker and a lock-state indicator. Rows are recycled from convertView, so every view
 * property that varies is set explicitly on each call. SetArray only swaps the list reference; the
 * list redraws only after notifyDataSetChanged is called.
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
import ru.sc72.navtelecom.models.device;

public class device_adapter extends BaseAdapter {
	Context adapter_context;
	ArrayList<device> exist_devices;
	View main;
	
	public device_adapter(Context context, ArrayList<device> _devices)
	{
		adapter_context = context;
		exist_devices = _devices;
	}
	public void SetArray(ArrayList<device> arr)
	{
		exist_devices = arr;
	}
	@Override
	public int getCount() {
		return exist_devices.size();
	}

	@Override
	public Object getItem(int position) {
		return exist_devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The device's own id, taken as an int, serves as the row id, so it follows the device
		// rather than its position.
		return exist_devices.get(position).id.intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)adapter_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        device current = exist_devices.get(position);
        main = convertView;
        if(main == null){
            main = inflater.inflate(R.layout.device_cell, parent, false);
		}
        TextView device_name = (TextView) main.findViewById(R.id.nameDevice);
		
		ImageView type_image = (ImageView) main.findViewById(R.id.type_image);
		ImageView warning_image = (ImageView) main.findViewById(R.id.warning_icon);
        ImageView indicator_image = (ImageView) main.findViewById(R.id.type_indicator);
        ImageView separator_image = (ImageView) main.findViewById(R.id.separatorView);

        // Warning 0 hides both the warning icon and its separator, and any other value shows them;
        // both states are set because a recycled row may carry the previous device's state.
        if (current.warning == 0 ){
            warning_image.setVisibility(View.INVISIBLE);
            separator_image.setVisibility(View.INVISIBLE);
        }
        else{
            warning_image.setVisibility(View.VISIBLE);
            separator_image.setVisibility(View.VISIBLE);
        }
        // Visibility is restored first because the default branch hides the indicator and a reused
        // row could still be hidden. Example: type_indicator 1 shows the lock icon, 2 or 3 the
        // lock-plus icon, and 7 shows nothing.
        indicator_image.setVisibility(View.VISIBLE);
        switch (current.type_indicator){

            case 0: {
                indicator_image.setImageResource(R.drawable.icon_main_unlock);
                break;
            }

            case 1: {
                indicator_image.setImageResource(R.drawable.icon_main_lock);
                break;
            }

            case 2: {
                indicator_image.setImageResource(R.drawable.icon_main_lockplus);
                break;
            }

            case 3: {
                indicator_image.setImageResource(R.drawable.icon_main_lockplus);
                break;
            }

            default: {
                indicator_image.setVisibility(View.INVISIBLE);
                break;
            }

        }



		// Type ids above 2 get the home icon and the rest get the car icon; for example, id 3
		// shows home and id 2 shows car.
		device_name.setText(current.name);
		// Устанавливаем изображение по типу устройства
        if (current.dev_type.id > 2)
            type_image.setImageResource(R.drawable.icon_main_home);
        else
            type_image.setImageResource(R.drawable.icon_main_avto);


        return main;
	}

}
