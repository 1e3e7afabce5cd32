/*
 * Callback for a tapped part row, given the row position and that row's part category.
 */
package com.mitador.haimacar.ui.details.util;

public interface RepairDetailsItemListener {
	public void onclick(int position, String category);
}
