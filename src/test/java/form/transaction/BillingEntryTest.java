/*
 * GUI tests that open the main window, take its Billing Entry frame and drive it through named
 * Swing components. They check table rows, button states, committed rows and report texts. Before
 * each test, the persistence unit is opened once so its tables exist, and then a SQL script loads
 * the rows the tests count on. Clicks run on the event thread. A click that raises a message
 * dialog is queued instead, and a polling loop then finds, closes and reads the dialog. After each
 * test the window is disposed.
 */
package form.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.toedter.calendar.JDateChooser;

import form.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives Billing Entry as the main window opens it, on the sample data (target/billing).
 */
class BillingEntryTest {

	/**
	 * GregorianCalendar months count from zero, so 9 and 10 give the first days of October and
	 * November.
	 */
	private static final Date OCTOBER = new GregorianCalendar(2026, 9, 1).getTime();
	private static final Date NOVEMBER = new GregorianCalendar(2026, 10, 1).getTime();

	private MainFrame mainFrame;
	private BillingEntry form;
	private JTable billTable;

	@BeforeEach
	void openForm() throws Exception {
		// The persistence unit makes the tables that the sample data goes into.
		Persistence.createEntityManagerFactory("PU").createEntityManager().close();
		// The script runs over a plain JDBC connection. Try-with-resources closes both the
		// connection and the reader, even when the script fails.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:./billing;MODE=LEGACY");
				Reader script = new FileReader("../stubs/sample-data.sql")) {
			RunScript.execute(connection, script);
		}
		// The frame is built on the event thread and waited for, so the fields below are set
		// before any test step runs.
		SwingUtilities.invokeAndWait(() -> mainFrame = new MainFrame());
		// MainFrame adds the form as the desktop's only internal frame, so index 0 is the form.
		form = (BillingEntry) ((JDesktopPane) mainFrame.getContentPane()).getAllFrames()[0];
		billTable = component(form, "billTable");
	}

	@AfterEach
	void closeForm() throws Exception {
		SwingUtilities.invokeAndWait(mainFrame::dispose);
	}

	@SuppressWarnings("unchecked")
	private static <T> T component(Container container, String name) {
		// This is a depth-first search by component name through nested containers. The first
		// match in child order wins, and null comes back when no component has the name.
		for (Component child : container.getComponents()) {
			Object found = name.equals(child.getName()) ? child
					: child instanceof Container inner ? component(inner, name) : null;
			if (found != null) {
				// The caller's target type decides the unchecked cast, so a wrong type only fails
				// where the result is used.
				return (T) found;
			}
		}
		return null;
	}

	private JButton button(String name) {
		return component(form, name);
	}

	private void click(String name) throws Exception {
		// invokeAndWait makes the click and all its listeners finish before the test moves on.
		SwingUtilities.invokeAndWait(button(name)::doClick);
	}

	/**
	 * Clicks the button and closes the message that it shows, returning the message.
	 */
	private String clickForMessage(String name) throws Exception {
		// The click is queued rather than waited for: a modal dialog it opens would block the wait
		// until the dialog closed.
		SwingUtilities.invokeLater(button(name)::doClick);
		// The loop polls up to 200 times, 50 ms apart, before giving up with a text that no
		// assertion expects.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog dialog && dialog.isShowing()) {
					// A message dialog holds its option pane as the first content component.
					JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
					SwingUtilities.invokeAndWait(dialog::dispose);
					// Waiting on an empty task lets the event queue finish the rest of the click,
					// so the form has settled before the caller asserts.
					SwingUtilities.invokeAndWait(() -> { });
					return (String) pane.getMessage();
				}
			}
			Thread.sleep(50);
		}
		return "no message";
	}

	private void load(String billType, Date month) throws Exception {
		// The filters are set directly, and only the Load click waits on the event thread. A null
		// month is used below to load bills of every month.
		this.<JComboBox<?>>component(form, "billTypeComboBox").setSelectedItem(billType);
		this.<JDateChooser>component(form, "monthYearField").setDate(month);
		click("loadButton");
	}

	private void generate(Date month) throws Exception {
		this.<JDateChooser>component(form, "monthYearField").setDate(month);
		click("generateBillsButton");
	}

	private void pick(String lookupName, String name) {
		JComboBox<?> lookup = component(form, lookupName);
		for (int i = 0; i < lookup.getItemCount(); i++) {
			// Items are matched by their text. A lookup's blank first item is null and reads
			// "null" through String.valueOf, which is how a test clears a pick. If several items
			// match, the last one wins.
			if (String.valueOf(lookup.getItemAt(i)).equals(name)) {
				lookup.setSelectedIndex(i);
			}
		}
	}

	/**
	 * Customer, bill type, previous reading and price of every row, sorted.
	 */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int row = 0; row < billTable.getRowCount(); row++) {
			rows.add(cell(row, "Customer") + " " + cell(row, "Bill Type") + " "
					+ cell(row, "Previous Reading") + " " + cell(row, "Price"));
		}
		// Sorting makes the result independent of the table's row order.
		Collections.sort(rows);
		return rows;
	}

	private Object cell(int row, String header) {
		// The column is found by its header in the column model; the row is a view row.
		return billTable.getValueAt(row, billTable.getColumnModel().getColumnIndex(header));
	}

	private List<?> stored(String jpql) {
		// A fresh factory and entity manager read what was committed, not the form's own
		// persistence context.
		EntityManager entityManager = Persistence.createEntityManagerFactory("PU")
				.createEntityManager();
		return entityManager.createQuery(jpql).getResultList();
	}

	@Test
	void opensEmptyAndBrowsing() {
		// The form enters NORMAL when opened, and in that state BaseTransaction disables Save. No
		// load has run yet, so the table is empty.
		assertEquals(0, billTable.getRowCount());
		assertTrue(button("generateBillsButton").isEnabled());
		assertFalse(button("saveButton").isEnabled());
		assertFalse(button("cancelButton").isEnabled());
		assertFalse(button("editButton").isEnabled());
		assertTrue(button("paidButton").isEnabled());
	}

	@Test
	void loadFiltersByTypeMonthBuildingAndCompany() throws Exception {
		// Utilities covers the E and W bills, 6 of the 12 stored. Each later load replaces the
		// rows with its own result.
		load("Utilities", null);
		assertEquals(6, billTable.getRowCount());
		load("All", null);
		assertEquals(12, billTable.getRowCount());
		load("Water", OCTOBER);
		assertEquals(2, billTable.getRowCount());
		load("Electricity", NOVEMBER);
		assertEquals(0, billTable.getRowCount());
		pick("buildingLookup", "South Plaza");
		load("All", NOVEMBER);
		assertEquals(1, billTable.getRowCount());
		assertEquals("Carla Diaz", cell(0, "Customer").toString());
		// Picking the "null" item clears the building filter before the company filter is tried.
		pick("buildingLookup", "null");
		pick("companyLookup", "North Realty");
		load("Electricity", OCTOBER);
		assertEquals(3, billTable.getRowCount());
	}

	@Test
	void generateBillsForEachActiveMeter() throws Exception {
		// Generating for a month without utility bills gives one row per active meter. Each row's
		// previous reading is the latest reading found by getLatestReading or getLatestReading2,
		// and its price is the building's rate. A customer with two meters in the latest read
		// period gets two E rows.
		generate(NOVEMBER);
		assertEquals(List.of("Ana Cruz E 1150.0 12.5", "Ana Cruz E 2080.0 12.5",
				"Ana Cruz W 118.0 30.0", "Ben Reyes E 560.0 12.5", "Carla Diaz E 3200.0 11.0",
				"Carla Diaz W 212.0 28.0"), rows());
		// Generated bills leave the form in edit, with Save enabled.
		assertTrue(button("saveButton").isEnabled());
	}

	@Test
	void generateBillsRefusals() throws Exception {
		// With no month, the first message shows. A month that already has utility bills gives the
		// second, and neither click adds a row.
		this.<JDateChooser>component(form, "monthYearField").setDate(null);
		assertEquals("Select month.", clickForMessage("generateBillsButton"));
		this.<JDateChooser>component(form, "monthYearField").setDate(OCTOBER);
		assertEquals("Already have utility billing for that month.",
				clickForMessage("generateBillsButton"));
		assertEquals(0, billTable.getRowCount());
	}

	@Test
	void editAndSaveWritesTheReadings() throws Exception {
		load("Electricity", OCTOBER);
		// Column 5 is the current reading, which is read-only until Edit.
		assertFalse(billTable.isCellEditable(0, 5));
		click("editButton");
		assertTrue(billTable.isCellEditable(0, 5));
		// Row 2 has previous reading 500 and price 12.5, so 600 gives (600 - 500) x 12.5 = 1250
		// through Bill.computeDueAmount. Save then commits that value.
		billTable.setValueAt(600.0, 2, 5);
		assertEquals(1250.0, cell(2, "Due"));
		click("saveButton");
		assertFalse(button("saveButton").isEnabled());
		assertEquals(List.of(1250.0), stored("SELECT b.dueAmount FROM Bill b WHERE "
				+ "b.billType = 'E' AND b.previousReading = 500"));
	}

	@Test
	void saveRefusesABadRowAndKeepsEditing() throws Exception {
		generate(NOVEMBER);
		// Only a reading is entered, so Bill.getSaveError reports the missing date, with the row
		// numbered from 1. Nothing is committed, the 12 bills stay as they were, and the form
		// stays in edit.
		billTable.setValueAt(5000.0, 0, 5);
		assertEquals("Row # 1: Current reading date is required.", clickForMessage("saveButton"));
		assertTrue(button("saveButton").isEnabled());
		assertEquals(12, stored("SELECT b FROM Bill b").size());
	}

	@Test
	void cancelDiscardsTheEdits() throws Exception {
		load("Electricity", OCTOBER);
		click("editButton");
		// Cancel drops the typed reading and keeps the 4 loaded rows. Cancelling generated bills
		// stores none of them.
		billTable.setValueAt(9999.0, 0, 5);
		click("cancelButton");
		assertFalse(button("cancelButton").isEnabled());
		assertEquals(4, billTable.getRowCount());
		assertTrue(stored("SELECT b FROM Bill b WHERE b.currentReading = 9999").isEmpty());
		generate(NOVEMBER);
		click("cancelButton");
		assertEquals(12, stored("SELECT b FROM Bill b").size());
	}

	@Test
	void removeBillUnlessItHasPayments() throws Exception {
		load("Electricity", OCTOBER);
		// Row 3's bill has a payment, so its removal is refused. Row 2's bill has none and leaves
		// both the table and the store.
		billTable.setRowSelectionInterval(3, 3);
		assertEquals("Cannot remove bill.", clickForMessage("removeBillButton"));
		assertEquals(4, billTable.getRowCount());
		billTable.setRowSelectionInterval(2, 2);
		click("removeBillButton");
		assertEquals(3, billTable.getRowCount());
		assertEquals(11, stored("SELECT b FROM Bill b").size());
	}

	@Test
	void paidCopiesTheDueAmountOfTheSelectedBills() throws Exception {
		load("Electricity", OCTOBER);
		// Paid copies each selected row's due amount into its paid cell: 750 and 2200 here. The
		// unselected row 0 keeps 0.
		billTable.setRowSelectionInterval(2, 3);
		click("paidButton");
		assertEquals(750.0, cell(2, "Paid"));
		assertEquals(2200.0, cell(3, "Paid"));
		assertEquals(0.0, cell(0, "Paid"));
	}

	@Test
	void copyReadingDatesFromTheSelectedBill() throws Exception {
		generate(NOVEMBER);
		// Column 6 is the current-reading date. The selected row's date is copied into every row.
		billTable.setValueAt(NOVEMBER, 2, 6);
		billTable.setRowSelectionInterval(2, 2);
		click("copyCurrentReadingDateButton");
		for (int row = 0; row < billTable.getRowCount(); row++) {
			assertEquals(NOVEMBER, billTable.getValueAt(row, 6));
		}
	}

	/**
	 * Gives every listed bill a current reading and its date.
	 */
	private void readAll() {
		for (int row = 0; row < billTable.getRowCount(); row++) {
			// 5000 is above every generated previous reading, so each row passes the reading
			// checks once it also has a date.
			billTable.setValueAt(5000.0, row, 5);
			billTable.setValueAt(NOVEMBER, row, 6);
		}
	}

	@Test
	void generatedBillsSavedShowUnderTheirMonth() throws Exception {
		generate(NOVEMBER);
		readAll();
		click("saveButton");
		// Once saved, generated bills load under their month, and that month then counts as billed
		// for Generate.
		load("Utilities", NOVEMBER);
		assertEquals(6, billTable.getRowCount());
		assertEquals("Already have utility billing for that month.",
				clickForMessage("generateBillsButton"));
	}

	@Test
	void saveNamesTheRowAsTheSortedTableShowsIt() throws Exception {
		generate(NOVEMBER);
		// The descending sort on column 0 reorders the view. The error names view row 5, the row
		// whose date was cleared, not its list index.
		billTable.getRowSorter().setSortKeys(List.of(new SortKey(0, SortOrder.DESCENDING)));
		readAll();
		billTable.setValueAt(null, 4, 6);
		assertEquals("Row # 5: Current reading date is required.", clickForMessage("saveButton"));
	}

	/**
	 * Clicks the preview button and returns the texts of the report that the viewer shows.
	 */
	private List<String> preview(String name) throws Exception {
		click(name);
		List<String> texts = new ArrayList<>();
		for (Window window : Window.getWindows()) {
			if (window instanceof JasperViewer viewer && viewer.isShowing()) {
				// The viewer keeps its printed report in private fields, so reflection reads it.
				// The viewer is closed before its pages are walked.
				Field viewerField = JasperViewer.class.getDeclaredField("viewer");
				Field contextField = JRViewer.class.getDeclaredField("viewerContext");
				viewerField.setAccessible(true);
				contextField.setAccessible(true);
				JasperPrint print = ((JRViewerController) contextField.get(viewerField
						.get(viewer))).getJasperPrint();
				SwingUtilities.invokeAndWait(viewer::dispose);
				for (JRPrintPage page : print.getPages()) {
					for (JRPrintElement element : page.getElements()) {
						// Only text elements are kept, in page and element order, which the
						// reading-sheet test compares exactly.
						if (element instanceof JRPrintText text) {
							texts.add(text.getFullText());
						}
					}
				}
			}
		}
		return texts;
	}

	@Test
	void previewSummaryTotalsTheCompanysBills() throws Exception {
		load("Electricity", OCTOBER);
		// Selecting row 0 picks its company. The summary lists that company's customers with
		// 3,625.00 as their total, and leaves out the other company's customer.
		billTable.setRowSelectionInterval(0, 0);
		List<String> texts = preview("previewSummaryButton");
		assertTrue(texts.containsAll(List.of("Billing Summary - NR", "Ana Cruz", "Ben Reyes",
				"750.00", "3,625.00")));
		assertFalse(texts.contains("Carla Diaz"));
	}

	@Test
	void previewReadingShowsTheCompanysReadings() throws Exception {
		load("Electricity", OCTOBER);
		// Row 3's company has a single E bill, so the sheet holds only its header texts and that
		// bill's readings and dates, with readings in grouped format.
		billTable.setRowSelectionInterval(3, 3);
		assertEquals(List.of("Reading Sheet - SE", "Customer", "Bill Type", "Previous", "Date",
				"Current", "Date", "Carla Diaz", "Electricity", "3,000", "Sep 27, 2026", "3,200",
				"Oct 27, 2026"), preview("previewReadinButton"));
	}

	@Test
	void previewBillShowsTheSelectedBill() throws Exception {
		load("Electricity", OCTOBER);
		// This bill reads 500 to 560 at 12.50, so its due amount is (560 - 500) x 12.5 = 750.00.
		billTable.setRowSelectionInterval(2, 2);
		List<String> texts = preview("previewBillButton");
		assertTrue(texts.containsAll(List.of("Bill - NR", "Ben Reyes", "Oct 2026", "500", "560",
				"12.50", "750.00")));
		assertFalse(texts.contains("Ana Cruz"));
	}

	@Test
	void previewAllBillsShowsEveryBillOfTheCompany() throws Exception {
		load("Electricity", OCTOBER);
		billTable.setRowSelectionInterval(0, 0);
		List<String> texts = preview("previewAllBillsButton");
		// The customer with two meters appears twice, once per bill.
		assertEquals(2, Collections.frequency(texts, "Ana Cruz"));
		assertTrue(texts.contains("Ben Reyes"));
		assertFalse(texts.contains("Carla Diaz"));
	}

}
