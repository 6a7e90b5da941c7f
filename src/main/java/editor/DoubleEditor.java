package editor;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Table cell editor for Double values, shown and parsed in a DecimalFormat pattern. An empty cell
 * gives null; text that is not a number keeps the cell in edit.
 */
public class DoubleEditor extends DefaultCellEditor {

	private final DecimalFormat format;

	public DoubleEditor(String pattern) {
		super(new JTextField());
		format = new DecimalFormat(pattern);
		((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		return super.getTableCellEditorComponent(table, value == null ? null : format
				.format(value), isSelected, row, column);
	}

	@Override
	public Object getCellEditorValue() {
		String text = ((String) super.getCellEditorValue()).trim();
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(text, position);
		return number == null || position.getIndex() < text.length() ? null : number
				.doubleValue();
	}

	@Override
	public boolean stopCellEditing() {
		String text = ((String) super.getCellEditorValue()).trim();
		return (text.isEmpty() || getCellEditorValue() != null) && super.stopCellEditing();
	}

}
