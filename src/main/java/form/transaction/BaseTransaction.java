package form.transaction;

import com.toedter.calendar.JDateChooserCellEditor;

import form.BaseForm;

import java.text.DecimalFormat;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.swingbinding.JTableBinding;

/**
 * Base of the transaction forms: a table bound to a list of entities that are edited in a
 * transaction of the form's entity manager. The base wires the Save, Cancel, Edit and Delete
 * buttons itself; the subclass decides through the overridable checks and actions.
 */
public abstract class BaseTransaction extends BaseForm {

	/**
	 * Shows a yyyyMM period as the month field does, "MMM yyyy".
	 */
	protected final DefaultTableCellRenderer periodRenderer = createRenderer(
			SwingConstants.LEADING, value -> YearMonth.parse((String) value,
					DateTimeFormatter.ofPattern("yyyyMM")).format(
					DateTimeFormatter.ofPattern("MMM yyyy")));
	/**
	 * Names bill types E and W as the bill type combo does. Other codes show as they are.
	 */
	protected final DefaultTableCellRenderer billTypeRenderer = createRenderer(
			SwingConstants.LEADING, value -> value.equals('E') ? "Electricity"
					: value.equals('W') ? "Water" : value);
	protected final DefaultTableCellRenderer amountRenderer = createRenderer(
			SwingConstants.RIGHT, value -> new DecimalFormat("#,##0.00").format(value));
	protected final TableCellEditor dateEditor = new JDateChooserCellEditor();

	private JTable baseTable;
	private List<?> baseList;
	// The entity class of baseList.
	private Class<?> baseClass;
	private EntityManager baseEntityManager;
	private BindingGroup baseBindingGroup;
	private JButton baseSaveButton;
	private final List<JComponent> baseEditableAlways = new ArrayList<>();

	private static DefaultTableCellRenderer createRenderer(int alignment,
			Function<Object, Object> format) {
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object value) {
				super.setValue(value == null ? null : format.apply(value));
			}
		};
		renderer.setHorizontalAlignment(alignment);
		return renderer;
	}

	protected void setBaseTable(JTable baseTable) {
		this.baseTable = baseTable;
		// A click on Save ends the cell edit, so the typed value is saved too.
		baseTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		baseTable.getSelectionModel().addListSelectionListener(evt -> {
			if (!evt.getValueIsAdjusting()) {
				rowSelectionChanged();
			}
		});
	}

	protected void setBaseList(List<?> baseList) {
		this.baseList = baseList;
	}

	protected void setBaseClass(Class<?> baseClass) {
		this.baseClass = baseClass;
	}

	protected void setBaseEntityManager(EntityManager baseEntityManager) {
		this.baseEntityManager = baseEntityManager;
	}

	protected void setBaseBindingGroup(BindingGroup baseBindingGroup) {
		this.baseBindingGroup = baseBindingGroup;
	}

	/**
	 * Save checks every listed entity, then persists the new ones and commits the transaction
	 * that Edit or the subclass began.
	 */
	protected void setBaseSaveButton(JButton saveButton) {
		baseSaveButton = saveButton;
		saveButton.addActionListener(evt -> {
			if (baseValidation() && canSave()) {
				for (Object entity : baseList) {
					baseEntityManager.persist(entity);
				}
				baseEntityManager.getTransaction().commit();
				setFormState(FormState.NORMAL);
			}
		});
	}

	protected void setBaseCancelButton(JButton cancelButton) {
		cancelButton.addActionListener(this::performCancel);
	}

	protected void setBaseEditButton(JButton editButton) {
		editButton.addActionListener(this::performEdit);
	}

	/**
	 * Delete removes the selected entity in a transaction of its own.
	 */
	protected void setBaseDeleteButton(JButton deleteButton) {
		deleteButton.addActionListener(evt -> {
			if (baseTable.getSelectedRow() != -1 && canDelete()) {
				Object entity = fetchEntityFromList();
				baseEntityManager.getTransaction().begin();
				baseEntityManager.remove(baseEntityManager.merge(entity));
				baseEntityManager.getTransaction().commit();
				baseList.remove(entity);
			}
		});
	}

	/**
	 * The component stays enabled in every form state.
	 */
	protected void addBaseEditableAlways(JComponent component) {
		baseEditableAlways.add(component);
	}

	@Override
	protected void setFormState(FormState formState) {
		super.setFormState(formState);
		baseSaveButton.setEnabled(formState == FormState.EDIT);
		for (JComponent component : baseEditableAlways) {
			component.setEnabled(true);
		}
	}

	/**
	 * The entity of the selected row. The table may be sorted, so the view row is converted.
	 */
	protected Object fetchEntityFromList() {
		return baseList.get(baseTable.convertRowIndexToModel(baseTable.getSelectedRow()));
	}

	protected void selectRow(int index) {
		selectRow(baseTable, index);
	}

	/**
	 * Selects the row of the list index, wherever the sorted table shows it. -1 selects nothing.
	 */
	protected void selectRow(JTable table, int index) {
		if (index == -1) {
			table.clearSelection();
		} else {
			int row = table.convertRowIndexToView(index);
			table.setRowSelectionInterval(row, row);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}

	/**
	 * Makes every column of the table with that header editable or not. A header that no column
	 * has changes nothing.
	 */
	protected void enableColumn(JTable table, String columnName, boolean editable) {
		for (Binding<?, ?, ?, ?> binding : baseBindingGroup.getBindings()) {
			if (binding instanceof JTableBinding<?, ?, ?> tableBinding
					&& tableBinding.getTargetObject() == table) {
				for (JTableBinding<?, ?, ?>.ColumnBinding columnBinding : tableBinding
						.getColumnBindings()) {
					if (columnName.equals(columnBinding.getColumnName())) {
						columnBinding.setEditable(editable);
					}
				}
			}
		}
	}

	/**
	 * Called when the selected row changes. Subclasses refresh their component states here.
	 */
	protected void rowSelectionChanged() {
	}

	protected abstract boolean canDelete();

	protected abstract boolean canSave();

	/**
	 * Checks every listed entity before Save; false stops the save.
	 */
	protected abstract boolean baseValidation();

	protected abstract void performEdit(java.awt.event.ActionEvent evt);

	protected abstract void performCancel(java.awt.event.ActionEvent evt);

}
