package renderer;

import java.text.DateFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows a date in the default date format.
 */
public class DateRenderer extends DefaultTableCellRenderer {

	@Override
	protected void setValue(Object value) {
		super.setValue(value == null ? null : DateFormat.getDateInstance().format(value));
	}

}
