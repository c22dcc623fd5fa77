/*
 * Supplies the items of a horizontal gallery for one of three option kinds: the item count is
 * fixed once in the constructor, and getView builds each item afresh from the kind and the
 * position, as a numbered tile, a colour swatch or a sample in an asset font.
 */
package com.garlazo.split.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.IOException;

/**
 * Items of CanvasView's gallery for one kind: "effect" (positions 0 to 25, 0 the original),
 * "fontcolor" (ColorOption's palette) or "fontstyle" (the assets fonts/font1.ttf to fontN.ttf).
 */
public class OptionAdapter extends BaseAdapter {
	Context context;
	String kind;
	int count;

	public OptionAdapter(Context context, String kind) {
		this.context = context;
		this.kind = kind;
		// Any kind other than "effect" or "fontcolor" falls through to the font branch, so a
		// misspelt kind yields a font list.
		if (kind.equals("effect")) {
			count = 26;
		} else if (kind.equals("fontcolor")) {
			count = ColorOption.PALETTE.length;
		} else {
			try {
				// The count is the number of entries in the fonts asset folder, and an unreadable
				// folder gives an empty gallery.
				count = context.getAssets().list("fonts").length;
			} catch (IOException e) {
				count = 0;
			}
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as both the item and its id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; each call builds a new 96x56 tile.
		TextView view = new TextView(context);
		view.setLayoutParams(new Gallery.LayoutParams(96, 56));
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.DKGRAY);
		view.setTextColor(Color.WHITE);
		if (kind.equals("effect")) {
			view.setText(position == 0 ? "Original" : String.valueOf(position));
		} else if (kind.equals("fontcolor")) {
			ColorOption co = new ColorOption(position);
			view.setBackgroundColor(Color.argb(co.alpha, co.red, co.green, co.blue));
		} else {
			// Position p loads fonts/font(p+1).ttf, so position 0 shows font1.ttf.
			view.setTypeface(Typeface.createFromAsset(context.getAssets(),
					"fonts/font" + (position + 1) + ".ttf"));
			view.setText("Text");
		}
		return view;
	}
}
