/*
 * Builds a ListView with a single text row. A click on any row starts the Policy activity from the
 * context given to the constructor, and getLayout hands the list to whoever hosts it.
 */
package com.mivirix.answerme;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The list shown in the sliding menu. Its one entry opens the privacy policy screen.
 */
public class SlideListView {

	private final ListView listView;

	public SlideListView(final Context context) {
		listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1,
				new String[] { "Privacy Policy" }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position and id are not checked, since the list has only one row.
				context.startActivity(new Intent(context, Policy.class));
			}
		});
	}

	public View getLayout() {
		return listView;
	}
}
