/*
 * Holds three parallel tables of twenty drawable resource ids each, indexed by zero-based pin
 * position, so entry n in every table belongs to the same numbered pin. Callers pick a table by
 * display state and index it by list position.
 */
package com.solronix.send2navi;

import com.solronix.finewifiremocon.R;

public class PIN {
	/**
	 * Plain numbered pins. Its length also sets the search page size in POISearchActivity, and
	 * list rows use their position as the index, so row 0 shows pin_1.
	 */
	public static final int [] Icon = {
		R.drawable.pin_1,
		R.drawable.pin_2,
		R.drawable.pin_3,
		R.drawable.pin_4,
		R.drawable.pin_5,
		R.drawable.pin_6,
		R.drawable.pin_7,
		R.drawable.pin_8,
		R.drawable.pin_9,
		R.drawable.pin_10,
		R.drawable.pin_11,
		R.drawable.pin_12,
		R.drawable.pin_13,
		R.drawable.pin_14,
		R.drawable.pin_15,
		R.drawable.pin_16,
		R.drawable.pin_17,
		R.drawable.pin_18,
		R.drawable.pin_19,
		R.drawable.pin_20
	};
	
	/**
	 * Anchor variants in the same order and length as Icon, so one index serves all three tables.
	 */
	public static final int [] UNFOCUS_PIN = {
		R.drawable.pin_anchor_1,
		R.drawable.pin_anchor_2,
		R.drawable.pin_anchor_3,
		R.drawable.pin_anchor_4,
		R.drawable.pin_anchor_5,
		R.drawable.pin_anchor_6,
		R.drawable.pin_anchor_7,
		R.drawable.pin_anchor_8,
		R.drawable.pin_anchor_9,
		R.drawable.pin_anchor_10,
		R.drawable.pin_anchor_11,
		R.drawable.pin_anchor_12,
		R.drawable.pin_anchor_13,
		R.drawable.pin_anchor_14,
		R.drawable.pin_anchor_15,
		R.drawable.pin_anchor_16,
		R.drawable.pin_anchor_17,
		R.drawable.pin_anchor_18,
		R.drawable.pin_anchor_19,
		R.drawable.pin_anchor_20
	};
	/**
	 * Focus anchor variants, matched index for index with the table above.
	 */
	public static final int [] FOCUS_PIN = {
		R.drawable.focus_pin_anchor_1,
		R.drawable.focus_pin_anchor_2,
		R.drawable.focus_pin_anchor_3,
		R.drawable.focus_pin_anchor_4,
		R.drawable.focus_pin_anchor_5,
		R.drawable.focus_pin_anchor_6,
		R.drawable.focus_pin_anchor_7,
		R.drawable.focus_pin_anchor_8,
		R.drawable.focus_pin_anchor_9,
		R.drawable.focus_pin_anchor_10,
		R.drawable.focus_pin_anchor_11,
		R.drawable.focus_pin_anchor_12,
		R.drawable.focus_pin_anchor_13,
		R.drawable.focus_pin_anchor_14,
		R.drawable.focus_pin_anchor_15,
		R.drawable.focus_pin_anchor_16,
		R.drawable.focus_pin_anchor_17,
		R.drawable.focus_pin_anchor_18,
		R.drawable.focus_pin_anchor_19,
		R.drawable.focus_pin_anchor_20
	};
}
