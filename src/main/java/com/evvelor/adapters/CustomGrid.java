/*
 * Adapts an array of drawable ids to a grid. Each position's view is a single_avtar layout whose
 * image is set to images[position], and getItemId returns the position itself.
 */
package com.evvelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltavex.threepatti.R;

/**
 * Shows each image id as one avatar of the grid.
 */
public class CustomGrid extends BaseAdapter {

	private Context context;
	private int[] images;

	public CustomGrid(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view from the grid is reused as is, so the layout is inflated only when none
		// is passed in. attachToRoot is false because the grid adds the returned view itself.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.single_avtar, parent, false);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.avtar_grid_image);
		imageView.setImageResource(images[position]);
		return view;
	}
}
