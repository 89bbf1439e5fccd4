package com.solvalio.notes.views.priv;

import android.content.Context;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.solvalio.viewer.search.ViewUtils;

public class ColorTableLayout extends TableLayout {
	private final int columns = 4;
	private final int rows = 4;
	/**
	 * Needs exactly columns * rows (16) values. They fill the grid row by row, so the first four
	 * form the top row.
	 */
	private final int[] colorValues = { android.graphics.Color.WHITE, 0xFFC0C0C0, 0xFF808080, android.graphics.Color.BLACK,
			android.graphics.Color.RED, 0xFF800000, android.graphics.Color.YELLOW, 0xFF808000,
			android.graphics.Color.GREEN, 0xFF008000, android.graphics.Color.CYAN, 0xFF008080, android.graphics.Color.BLUE, 0xFF000080, 0xFFFF00FF,
			0xFF800080 };

	private ColorButton[] buttons = new ColorButton[columns * rows];

	public ColorTableLayout(Context _ctx) {
		super(_ctx);

		buildTable(_ctx);
	}

	private void buildTable(Context _ctx) {

		// padding values
		int padding = ViewUtils.dpToPx(5, _ctx);
		setPadding(padding, padding, padding, padding);

		// loop and build a table
		// init the row and column buttons
		for (int y = 0; y < rows; y++) {
			// each table row adds more ColorButtons
			TableRow row = new TableRow(_ctx);

			// loop for all columns and add a color button
			for (int x = 0; x < columns; x++) {
				// Row-major index: row 2, column 1 gives 4 * 2 + 1 = 9.
				int index = columns * y + x;

				buttons[index] = createButton(_ctx, colorValues[index]);
				buttons[index].setGravity(Gravity.CENTER);
				row.addView(buttons[index]);
			}

			// add color row to table
			addView(row);
		}
	}

	/**
	 * No bounds check; index must be 0 to 15, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public ColorButton getButton(int index) {
		return buttons[index];
	}

	/**
	 * Called from the constructor through buildTable, so an override runs before its subclass's
	 * fields are set.
	 */
	protected ColorButton createButton(Context _ctx, int color) {

		return new ColorButton(_ctx, color);
	}
}
