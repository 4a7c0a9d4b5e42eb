/*
 * Supplies the rows of a dialog list, one per entry of items, with the text taken from items at
 * the row position. In radio mode each row shows a radio button instead of an image, and the
 * button is checked on the row whose position equals the stored stream quality. Otherwise the row
 * shows the drawable from imageIds at the same position. getView inflates a new row on every call
 * and never reuses convertView.
 */
package com.sytanor.radio.hotmixradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.media.AppPreferences;

import java.util.List;

public class DialogListAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] items;
	private final List<Integer> imageIds;
	private final Boolean radioMode;

	public DialogListAdapter(Context context, String[] items, List<Integer> imageIds, Boolean radioMode) {
		super(context, R.layout.list_item_dialog, items);
		this.context = context;
		this.items = items;
		this.imageIds = imageIds;
		this.radioMode = radioMode;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_dialog, parent, false);
		ImageView imageView = rowView.findViewById(R.id.list_item_dialog_image);
		TextView textView = rowView.findViewById(R.id.list_item_dialog_text);
		RadioButton radioButton = rowView.findViewById(R.id.list_item_dialog_radiobutton);

		// imageIds is only read outside radio mode, so in radio mode it needs no entry per item.
		if (radioMode) {
			radioButton.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);

			// The stored stream quality is used directly as a row index, so a stored quality of 2
			// checks the third row and leaves every other row unchecked.
			if (position == AppPreferences.getStreamQuality()) {
				radioButton.setChecked(true);
			}
		} else {
			imageView.setImageResource(imageIds.get(position));
		}

		textView.setText(items[position]);

		return rowView;
	}
}
