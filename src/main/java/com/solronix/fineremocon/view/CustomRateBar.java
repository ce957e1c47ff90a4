/*
 * Draws a three-cell horizontal bar whose cells are sized by LinearLayout weight in proportion to
 * safe, normal and danger counts. The constructor inflates the cells into this layout and starts
 * the bar disabled. setRate turns the counts into percentage weights and switches colours through
 * setEnabled, which greys every cell when disabled and gives each cell its own colour when
 * enabled.
 */
package com.solronix.fineremocon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solronix.finewifiremocon.R;

public class CustomRateBar extends LinearLayout {

	private View cell1;
	private View cell2;
	private View cell3;
	private Context context;

	public CustomRateBar(Context context) {
		this(context, null);
	}

	public CustomRateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.custom_rate_bar, this, true);
		// context must be stored before initView runs, because initView calls setEnabled, which
		// reads the colours through this field.
		this.context = context;
		initView();
	}

	private void initView() {
		cell1 = findViewById(R.id.cell1);
		cell2 = findViewById(R.id.cell2);
		cell3 = findViewById(R.id.cell3);
		setEnabled(false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			cell1.setBackgroundColor(context.getResources().getColor(R.color.color_drive_safe));
			cell2.setBackgroundColor(context.getResources().getColor(R.color.color_drive_normal));
			cell3.setBackgroundColor(context.getResources().getColor(R.color.color_drive_danger));
		} else {
			cell1.setBackgroundColor(context.getResources().getColor(R.color.color_drive_disable));
			cell2.setBackgroundColor(context.getResources().getColor(R.color.color_drive_disable));
			cell3.setBackgroundColor(context.getResources().getColor(R.color.color_drive_disable));
		}
		
		super.setEnabled(enabled);
	}

	/**
	 * A zero total greys the bar out and leaves the earlier weights untouched; otherwise each cell
	 * gets its rounded share of 100.
	 */
	public void setRate(int safeRate, int normalRate, int dangerRate) {
		int sum = safeRate + normalRate + dangerRate;
		if (sum == 0) {
			setEnabled(false);
			return;
		}
		setEnabled(true);
		LayoutParams params = (LayoutParams) cell1.getLayoutParams();
		int safeRatePercent = (int) Math.round(safeRate * 100.0 / sum);
		params.weight = safeRatePercent;
		cell1.setLayoutParams(params);
		
		params = (LayoutParams) cell2.getLayoutParams();
		int normalRatePercent = (int) Math.round(normalRate * 100.0 / sum);
		params.weight = normalRatePercent;
		cell2.setLayoutParams(params);
		
		params = (LayoutParams) cell3.getLayoutParams();
		// Example: rates 1, 1, 1 give 33 and 33, and the danger share is replaced by 100 - 33 - 33
		// = 34; a danger share that rounds to 0 stays 0.
		params.weight = (int) Math.round(dangerRate * 100.0 / sum);
		// the last cell takes the remainder so the weights add up to 100
		if (params.weight > 0)
			params.weight = 100 - safeRatePercent - normalRatePercent;
		cell3.setLayoutParams(params);
	}

}
