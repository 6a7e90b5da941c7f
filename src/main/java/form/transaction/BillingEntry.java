/*
 * Swing internal frame that lists bills from a JPA persistence unit in a bound table and lets the
 * user load, generate, edit, mark paid, remove and print them. The constructor hands the table,
 * list, entity manager and buttons to BaseTransaction, and this class fills in that base's hooks:
 * canDelete, canSave, baseValidation, performEdit and performCancel. Load runs getBills, which
 * rebuilds a JPQL query from the bill type, month, building and company filters and refills the
 * observable billList, so the table follows. Generate and Edit each begin a transaction on the
 * shared entityManager and switch to EDIT state, and Cancel rolls that transaction back and
 * reloads. The preview buttons fill JasperReports designs with the loaded bills of the selected
 * row's company.
 */
package form.transaction;

import entity.Bill;
import entity.Building;
import entity.Company;
import entity.Contract;

import form.BaseForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Holds one entity manager for its whole life; billList is what the table, the reports, the paid
 * button and save validation all read.
 */
public class BillingEntry extends BaseTransaction {

	/**
	 * initComponents must run first, since it creates every component and the entity manager
	 * handed to the base class below.
	 */
	public BillingEntry() {
		initComponents();
		setBaseTable(billTable);
		setBaseList(billList);
		setBaseClass(entity.Bill.class);
		setBaseEntityManager(entityManager);
		setBaseBindingGroup(bindingGroup);
		setBaseSaveButton(saveButton);
		setBaseCancelButton(cancelButton);
		setBaseEditButton(editButton);
		setBaseDeleteButton(removeBillButton);
		// paidButton goes to addBaseEditableAlways rather than to one of the state slots above,
		// and updateButtonState never toggles it.
		addBaseEditableAlways(paidButton);
		// The form made its own entity manager factory, so closing the form releases it.
		addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
			@Override
			public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
				entityManager.getEntityManagerFactory().close();
			}
		});
	}

	/**
	 * Builds the components, binds billList to the table's twelve columns and lays out the filter
	 * bar on top, the table in the middle and the button bar below, with the company lookup to the
	 * right of the filter bar.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

		// Each form opens its own factory from the persistence unit named PU; when
		// Beans.isDesignTime() is true no persistence is touched and the list stays empty.
		entityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence
				.createEntityManagerFactory("PU").createEntityManager();
		// The condition 0 = 1 matches nothing, so the table opens empty until Load or Generate
		// fills billList; getBills later replaces this query.
		billQuery = java.beans.Beans.isDesignTime() ? null : entityManager
				.createQuery("SELECT b FROM Bill b WHERE 0 = 1");
		// The observable wrapper lets the READ_WRITE table binding see clear, add, set and addAll
		// on billList, so the table redraws without being rebuilt.
		billList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList()
				: org.jdesktop.observablecollections.ObservableCollections.observableList(billQuery
						.getResultList());
		entityContainer = new panel.EntityContainer();
		jScrollPane2 = new javax.swing.JScrollPane();
		billTable = new javax.swing.JTable();
		jPanel1 = new javax.swing.JPanel();
		monthYearField = new com.toedter.calendar.JDateChooser();
		jLabel1 = new javax.swing.JLabel();
		billTypeComboBox = new javax.swing.JComboBox();
		buildingLookup = new lookup.BaseLookup();
		jLabel3 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		loadButton = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		copyCurrentReadingDateButton = new javax.swing.JButton();
		generateBillsButton = new javax.swing.JButton();
		previewReadinButton = new javax.swing.JButton();
		previewBillButton = new javax.swing.JButton();
		previewSummaryButton = new javax.swing.JButton();
		editButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		paidButton = new javax.swing.JButton();
		removeBillButton = new javax.swing.JButton();
		saveButton = new javax.swing.JButton();
		previewAllBillsButton = new javax.swing.JButton();
		companyLookup = new lookup.BaseLookup();
		jLabel4 = new javax.swing.JLabel();

		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setPreferredSize(new java.awt.Dimension(1300, 618));

		jScrollPane2.setName("jScrollPane2"); // NOI18N

		// With the auto row sorter, view rows and model rows differ once the user sorts, which is
		// why every handler converts the selected row before indexing billList.
		billTable.setAutoCreateRowSorter(true);
		billTable.setName("billTable"); // NOI18N
		billTable.setRowHeight(20);

		// The order of the column bindings fixes the model indexes used below: 0 customer, 1
		// period, 2 bill type, 3 and 4 previous reading and its date, 5 and 6 current reading and
		// its date, 7 price, 8 due, 9 paid, 10 days late, 11 penalty. Every column starts
		// read-only; updateButtonState opens them by header name in EDIT state.
		org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings
				.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE,
						billList, billTable, "billTableElements");
		org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding
				.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${contractNo}"));
		columnBinding.setColumnName("Customer");
		columnBinding.setColumnClass(entity.Contract.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${period}"));
		columnBinding.setColumnName("Period");
		columnBinding.setColumnClass(String.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${billType}"));
		columnBinding.setColumnName("Bill Type");
		columnBinding.setColumnClass(Character.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${previousReading}"));
		columnBinding.setColumnName("Previous Reading");
		columnBinding.setColumnClass(Double.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${previousReadingDate}"));
		columnBinding.setColumnName("Date");
		columnBinding.setColumnClass(java.util.Date.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${currentReading}"));
		columnBinding.setColumnName("Current Reading");
		columnBinding.setColumnClass(Double.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${currentReadingDate}"));
		columnBinding.setColumnName("Date");
		columnBinding.setColumnClass(java.util.Date.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${price}"));
		columnBinding.setColumnName("Price");
		columnBinding.setColumnClass(Double.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${dueAmount}"));
		columnBinding.setColumnName("Due");
		columnBinding.setColumnClass(Double.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${paidAmount}"));
		columnBinding.setColumnName("Paid");
		columnBinding.setColumnClass(Double.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${daysLate}"));
		columnBinding.setColumnName("Late");
		columnBinding.setColumnClass(Integer.class);
		columnBinding.setEditable(false);
		columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty
				.create("${penalty}"));
		columnBinding.setColumnName("Penalty");
		columnBinding.setColumnClass(Double.class);
		columnBinding.setEditable(false);
		bindingGroup.addBinding(jTableBinding);
		jTableBinding.bind();
		jScrollPane2.setViewportView(billTable);
		// Columns exist only after the binding is bound. The indexes here follow the column
		// bindings above, so adding or moving a binding means shifting every number in this block.
		if (billTable.getColumnModel().getColumnCount() > 0) {
			billTable.getColumnModel().getColumn(0).setPreferredWidth(200);
			billTable.getColumnModel().getColumn(1).setPreferredWidth(40);
			billTable.getColumnModel().getColumn(1).setCellRenderer(periodRenderer);
			billTable.getColumnModel().getColumn(2).setPreferredWidth(40);
			billTable.getColumnModel().getColumn(2).setCellRenderer(billTypeRenderer);
			billTable.getColumnModel().getColumn(3).setPreferredWidth(70);
			billTable.getColumnModel().getColumn(3)
					.setCellEditor(new editor.DoubleEditor("#,##0.00"));
			billTable.getColumnModel().getColumn(4).setPreferredWidth(60);
			billTable.getColumnModel().getColumn(4).setCellEditor(dateEditor);
			billTable.getColumnModel().getColumn(4).setCellRenderer(new renderer.DateRenderer());
			billTable.getColumnModel().getColumn(5).setPreferredWidth(70);
			billTable.getColumnModel().getColumn(5)
					.setCellEditor(new editor.DoubleEditor("#,##0.00"));
			billTable.getColumnModel().getColumn(6).setPreferredWidth(60);
			billTable.getColumnModel().getColumn(6).setCellEditor(dateEditor);
			billTable.getColumnModel().getColumn(6).setCellRenderer(new renderer.DateRenderer());
			billTable.getColumnModel().getColumn(7).setPreferredWidth(60);
			billTable.getColumnModel().getColumn(7)
					.setCellEditor(new editor.DoubleEditor("#,##0.00"));
			billTable.getColumnModel().getColumn(7).setCellRenderer(amountRenderer);
			billTable.getColumnModel().getColumn(8).setPreferredWidth(60);
			billTable.getColumnModel().getColumn(8)
					.setCellEditor(new editor.DoubleEditor("#,##0.00"));
			billTable.getColumnModel().getColumn(8).setCellRenderer(amountRenderer);
			billTable.getColumnModel().getColumn(9).setPreferredWidth(60);
			billTable.getColumnModel().getColumn(9)
					.setCellEditor(new editor.DoubleEditor("#,##0.00"));
			billTable.getColumnModel().getColumn(9).setCellRenderer(amountRenderer);
			billTable.getColumnModel().getColumn(10).setPreferredWidth(30);
			// Penalty only gets the amount renderer; it keeps the default editor and width.
			billTable.getColumnModel().getColumn(11).setCellRenderer(amountRenderer);
		}

		jPanel1.setName("jPanel1"); // NOI18N

		// Only the year and month of the chosen date matter, since every query turns it into a
		// six-character yyyyMM period string.
		monthYearField.setDateFormatString("MMM yyyy");
		monthYearField.setName("monthYearField"); // NOI18N

		jLabel1.setText("Bill Type:");
		jLabel1.setName("jLabel1"); // NOI18N

		// These four items are the exact strings getBills compares against, so renaming one here
		// stops that filter from adding its WHERE clause. The form starts on index 1, Utilities.
		billTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "All",
				"Utilities", "Electricity", "Water" }));
		billTypeComboBox.setSelectedIndex(1);
		billTypeComboBox.setToolTipText("");
		billTypeComboBox.setName("billTypeComboBox"); // NOI18N

		buildingLookup.setLookupType(lookup.BaseLookup.LookupType.Building);
		buildingLookup.setName("buildingLookup"); // NOI18N

		jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		jLabel3.setText("Month:");
		jLabel3.setName("jLabel3"); // NOI18N

		jLabel2.setText("Building:");
		jLabel2.setName("jLabel2"); // NOI18N

		loadButton.setMnemonic('L');
		loadButton.setText("Load");
		loadButton.setName("loadButton"); // NOI18N
		loadButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				loadButtonActionPerformed(evt);
			}
		});

		// Filter bar: Load, bill type, month and building in one row, with a stretchable gap
		// before the building.
		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(loadButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabel1)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(billTypeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE,
										155, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 64,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(monthYearField, javax.swing.GroupLayout.PREFERRED_SIZE,
										171, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 65,
										Short.MAX_VALUE)
								.addComponent(jLabel2)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(buildingLookup, javax.swing.GroupLayout.PREFERRED_SIZE,
										253, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(jPanel1Layout
										.createParallelGroup(
												javax.swing.GroupLayout.Alignment.TRAILING)
										.addComponent(monthYearField,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGroup(jPanel1Layout
												.createParallelGroup(
														javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jLabel3)
												.addComponent(billTypeComboBox,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE)
												.addComponent(loadButton).addComponent(jLabel1))
										.addComponent(buildingLookup,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabel2))
								.addContainerGap()));

		jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { jLabel3, monthYearField });

		jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { buildingLookup, jLabel2 });

		jPanel2.setName("jPanel2"); // NOI18N

		copyCurrentReadingDateButton.setMnemonic('C');
		copyCurrentReadingDateButton.setText("Copy Reading Dates");
		copyCurrentReadingDateButton.setName("copyCurrentReadingDateButton"); // NOI18N
		copyCurrentReadingDateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				copyCurrentReadingDateButtonActionPerformed(evt);
			}
		});

		generateBillsButton.setMnemonic('G');
		generateBillsButton.setText("Generate Bills");
		generateBillsButton.setName("generateBillsButton"); // NOI18N
		generateBillsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				generateBillsButtonActionPerformed(evt);
			}
		});

		previewReadinButton.setText("Preview Reading");
		previewReadinButton.setName("previewReadinButton"); // NOI18N
		previewReadinButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				previewReadinButtonActionPerformed(evt);
			}
		});

		previewBillButton.setText("Preview Bill");
		previewBillButton.setName("previewBillButton"); // NOI18N
		previewBillButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				previewBillButtonActionPerformed(evt);
			}
		});

		previewSummaryButton.setText("Preview Summary");
		previewSummaryButton.setName("previewSummaryButton"); // NOI18N
		previewSummaryButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				previewSummaryButtonActionPerformed(evt);
			}
		});

		editButton.setMnemonic('E');
		editButton.setText("Edit");
		editButton.setName("editButton"); // NOI18N

		cancelButton.setText("Cancel");
		cancelButton.setName("cancelButton"); // NOI18N

		paidButton.setMnemonic('P');
		paidButton.setText("Paid");
		paidButton.setName("paidButton"); // NOI18N
		paidButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				paidButtonActionPerformed(evt);
			}
		});

		removeBillButton.setMnemonic('R');
		removeBillButton.setText("Remove Bill");
		removeBillButton.setName("removeBillButton"); // NOI18N

		saveButton.setMnemonic('S');
		saveButton.setText("Save");
		saveButton.setName("saveButton"); // NOI18N

		previewAllBillsButton.setText("Preview All Bills");
		previewAllBillsButton.setName("previewAllBillsButton"); // NOI18N
		previewAllBillsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				previewAllBillsButtonActionPerformed(evt);
			}
		});

		// Button bar: the four preview buttons on the left, a stretchable gap, then the generating
		// and editing buttons.
		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout
				.setHorizontalGroup(jPanel2Layout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel2Layout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(previewSummaryButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(previewReadinButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(previewBillButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(previewAllBillsButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addComponent(generateBillsButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(copyCurrentReadingDateButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(editButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(paidButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(removeBillButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(saveButton)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(cancelButton).addContainerGap()));
		jPanel2Layout
				.setVerticalGroup(jPanel2Layout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel2Layout
								.createSequentialGroup()
								.addContainerGap()
								.addGroup(jPanel2Layout
										.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(removeBillButton)
										.addComponent(generateBillsButton)
										.addComponent(editButton).addComponent(cancelButton)
										.addComponent(saveButton)
										.addComponent(copyCurrentReadingDateButton)
										.addComponent(previewSummaryButton).addComponent(paidButton)
										.addComponent(previewReadinButton).addComponent(previewBillButton)
										.addComponent(previewAllBillsButton)).addContainerGap()));

		companyLookup.setLookupType(lookup.BaseLookup.LookupType.Company);
		companyLookup.setName("companyLookup"); // NOI18N

		jLabel4.setText("Company:");
		jLabel4.setName("jLabel4"); // NOI18N

		// Main layout: filter bar and company lookup on top, the table taking the spare height,
		// the button bar at the bottom.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addGroup(layout
								.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(layout
												.createParallelGroup(
														javax.swing.GroupLayout.Alignment.LEADING)
												.addGroup(layout
														.createSequentialGroup()
														.addComponent(jPanel1,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addGap(46, 46, 46)
														.addComponent(jLabel4)
														.addPreferredGap(
																javax.swing.LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(companyLookup,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																253,
																javax.swing.GroupLayout.PREFERRED_SIZE))
												.addComponent(jScrollPane2)))
								.addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)).addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout
						.createSequentialGroup()
						.addGroup(layout
								.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jPanel1,
										javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGroup(layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(layout
												.createParallelGroup(
														javax.swing.GroupLayout.Alignment.TRAILING)
												.addComponent(jLabel4)
												.addComponent(companyLookup,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))))
						.addGap(12, 12, 12)
						.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 483,
								Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jPanel2,
								javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));

		layout.linkSize(javax.swing.SwingConstants.VERTICAL,
				new java.awt.Component[] { companyLookup, jLabel4 });

		// Binds the group holding the table binding; it must come after that binding is added to
		// the group.
		bindingGroup.bind();

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Creates unsaved electricity and water bills for the chosen month, one pass per contract, and
	 * leaves them in the table for reading entry. Without a month it shows a message and sets the
	 * form back to NORMAL.
	 */
	private void generateBillsButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_generateBillsButtonActionPerformed
		if (monthYearField.getDate() == null) {
			JOptionPane.showMessageDialog(this, "Select month.");
			this.setFormState(BaseForm.FormState.NORMAL);
		} else {
			// The check looks for any bill of the month whose type isn't R, A or O, and generation
			// is refused when one exists. For example, an E bill already in the month blocks it,
			// while R bills alone don't.
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT b ");
			sb.append("  FROM Bill b ");
			sb.append(" WHERE b.billType <> 'R' ");
			sb.append("   AND b.billType <> 'A' ");
			sb.append("   AND b.billType <> 'O' ");
			sb.append("   AND b.period = :period ");
			Query query = entityManager.createQuery(sb.toString());
			query.setParameter("period", new SimpleDateFormat("yyyyMM").format(monthYearField
					.getDate()));
			// Only whether a row exists matters, so a single row is fetched.
			query.setMaxResults(1);
			if (query.getResultList().isEmpty()) {
				// The transaction opened here stays open while the user types readings;
				// performCancel rolls it back.
				entityManager.getTransaction().begin();
				setFormState(BaseForm.FormState.EDIT);
				// Clears the table so it shows just the bills made below.
				billList.clear();
				// The contracts come from bills already in the month, and the check above means
				// those bills can only be of type R, A or O. A contract with no bill at all in the
				// month gets no utility bill here. DISTINCT keeps each contract once.
				query = entityManager
						.createQuery("SELECT distinct c FROM Bill b JOIN b.contractNo c WHERE b.period = :period");
				query.setParameter("period", new SimpleDateFormat("yyyyMM").format(monthYearField
						.getDate()));
				List<Contract> list = query.getResultList();
				// Every generated bill belongs to the chosen month.
				String period = new SimpleDateFormat("yyyyMM").format(monthYearField.getDate());
				// For each contract, status 'A' on electricity or water adds a bill of type E or
				// W. Example: a contract with both active and equal reading pairs yields two
				// bills; if its electricity readings differ, it yields three.
				for (int i = 0; i < list.size(); i++) {
					Contract contract = list.get(i);
					if (contract.getElectricityStatus().charValue() == 'A') {
						Bill bill1 = new Bill();
						bill1.setContractNo(contract);
						bill1.setBillType('E');
						bill1.setPeriod(period);
						bill1.setPreviousReading(bill1.getLatestReading('E'));
						bill1.setPreviousReadingDate(bill1.getLastReadingDate('E'));
						// The price is the electricity rate of the building behind the contract's
						// first unit contract, narrowed to float. A contract with no unit contract
						// makes get(0) throw IndexOutOfBoundsException.
						bill1.setPrice(contract.getUnitcontractList().get(0).getUnitID()
								.getBuildingCode().getElectricityRate().floatValue());
						// The bill goes into both the contract's bill list and billList, so the
						// contract side of the relation and the table both hold it.
						contract.getBillList().add(bill1);
						billList.add(bill1);
						// When getLatestReading and getLatestReading2 give different values, a
						// second E bill is added whose previous reading is the getLatestReading2
						// value, with the same date and rate as the first.
						if (bill1.getLatestReading('E') != bill1.getLatestReading2('E')) {
							Bill bill2 = new Bill();
							bill2.setContractNo(contract);
							bill2.setBillType('E');
							bill2.setPeriod(period);
							bill2.setPreviousReading(bill1.getLatestReading2('E'));
							bill1.setPreviousReading(bill1.getLatestReading('E'));
							bill2.setPreviousReadingDate(bill1.getLastReadingDate('E'));
							bill2.setPrice(contract.getUnitcontractList().get(0).getUnitID()
									.getBuildingCode().getElectricityRate().floatValue());
							contract.getBillList().add(bill2);
							billList.add(bill2);
						}
					}
					// Same steps as for electricity, using type W and the building's water rate.
					if (contract.getWaterStatus().charValue() == 'A') {
						Bill bill1 = new Bill();
						bill1.setContractNo(contract);
						bill1.setBillType('W');
						bill1.setPeriod(period);
						bill1.setPreviousReading(bill1.getLatestReading('W'));
						bill1.setPreviousReadingDate(bill1.getLastReadingDate('W'));
						bill1.setPrice(contract.getUnitcontractList().get(0).getUnitID()
								.getBuildingCode().getWaterRate().floatValue());
						contract.getBillList().add(bill1);
						billList.add(bill1);
						if (bill1.getLatestReading('W') != bill1.getLatestReading2('W')) {
							Bill bill2 = new Bill();
							bill2.setContractNo(contract);
							bill2.setBillType('W');
							bill2.setPeriod(period);
							bill2.setPreviousReading(bill1.getLatestReading2('W'));
							bill1.setPreviousReading(bill1.getLatestReading('W'));
							bill2.setPreviousReadingDate(bill1.getLastReadingDate('W'));
							bill2.setPrice(contract.getUnitcontractList().get(0).getUnitID()
									.getBuildingCode().getWaterRate().floatValue());
							contract.getBillList().add(bill2);
							billList.add(bill2);
						}
					}
				}
				// Selects the last generated bill and puts the focus on column 6, the current
				// reading date. With no contracts the row index passed is -1.
				selectRow(billTable, billList.size() - 1);
				billTable.requestFocusInWindow();
				billTable.setColumnSelectionInterval(6, 6);
			} else {
				JOptionPane.showMessageDialog(this, "Already have utility billing for that month.");
			}
		}
	}// GEN-LAST:event_generateBillsButtonActionPerformed

	/**
	 * Reloads with the current filters and selects the first row when anything was found.
	 */
	private void loadButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_loadButtonActionPerformed
		getBills();
		if (!billList.isEmpty()) {
			selectRow(billTable, 0);
		}
	}// GEN-LAST:event_loadButtonActionPerformed

	/**
	 * Copies the selected bill's current reading date to every bill in the list, the selected one
	 * included, so a date typed once covers the whole month. Does nothing without a selection.
	 */
	private void copyCurrentReadingDateButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_copyCurrentReadingDateButtonActionPerformed
		if (billTable.getSelectedRow() != -1) {
			Bill bill = (Bill) fetchEntityFromList();
			for (int i = 0; i < billList.size(); i++) {
				billList.get(i).setCurrentReadingDate(bill.getCurrentReadingDate());
			}
		}
	}// GEN-LAST:event_copyCurrentReadingDateButtonActionPerformed

	/**
	 * The summary covers every loaded bill of the selected row's company; previewReport drops the
	 * rest.
	 */
	private void previewSummaryButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_previewSummaryButtonActionPerformed
		// The view row is converted to a model row because the table sorts on its own; a row must
		// be selected.
		Bill bill = billList.get(billTable.convertRowIndexToModel(billTable.getSelectedRow()));
		// The company is reached through the contract's first unit contract, its unit, that unit's
		// building and the building's company.
		String companyCode = bill.getContractNo().getUnitcontractList().get(0).getUnitID()
				.getBuildingCode().getCompanyCode().getCompanyCode();
		previewReport("BillSummary", companyCode, billList);
	}// GEN-LAST:event_previewSummaryButtonActionPerformed

	/**
	 * Marks each selected bill as paid in full by copying its due amount into its paid amount.
	 * Example: a bill with due 120.50 and paid 0 ends with paid 120.50. Each view row is converted
	 * to its model row first.
	 */
	private void paidButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_paidButtonActionPerformed
		for (int i = 0; i < billTable.getSelectedRows().length; i++) {
			Bill bill = billList.get(billTable.convertRowIndexToModel(billTable
					.getSelectedRows()[i]));
			bill.setPaidAmount(bill.getDueAmount());
		}
	}// GEN-LAST:event_paidButtonActionPerformed

	/**
	 * Same company rule as the summary, using the ReadingSheet design.
	 */
	private void previewReadinButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_previewReadinButtonActionPerformed
		Bill bill = billList.get(billTable.convertRowIndexToModel(billTable.getSelectedRow()));
		String companyCode = bill.getContractNo().getUnitcontractList().get(0).getUnitID()
				.getBuildingCode().getCompanyCode().getCompanyCode();
		previewReport("ReadingSheet", companyCode, billList);
	}// GEN-LAST:event_previewReadinButtonActionPerformed

	/**
	 * Only the selected bill goes to the report, wrapped in a one-element list.
	 */
	private void previewBillButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_previewBillButtonActionPerformed
		Bill bill = billList.get(billTable.convertRowIndexToModel(billTable.getSelectedRow()));
		String companyCode = bill.getContractNo().getUnitcontractList().get(0).getUnitID()
				.getBuildingCode().getCompanyCode().getCompanyCode();
		previewReport("Bill", companyCode, List.of(bill));
	}// GEN-LAST:event_previewBillButtonActionPerformed

	/**
	 * Every loaded bill of the selected row's company, printed with the Bill design.
	 */
	private void previewAllBillsButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_previewAllBillsButtonActionPerformed
		Bill bill = billList.get(billTable.convertRowIndexToModel(billTable.getSelectedRow()));
		String companyCode = bill.getContractNo().getUnitcontractList().get(0).getUnitID()
				.getBuildingCode().getCompanyCode().getCompanyCode();
		previewReport("Bill", companyCode, billList);
	}// GEN-LAST:event_previewAllBillsButtonActionPerformed

	/**
	 * Fills the report design with the given bills of the company and shows it. The company code
	 * is the report's companyCode parameter.
	 */
	private void previewReport(String design, String companyCode, List<Bill> bills) {
		// Keeps the bills whose company code, reached the same way as in the callers, equals
		// companyCode. Example: with bills of companies X, X and Y loaded and an X row selected,
		// the report gets the two X bills.
		List<Bill> companyBills = new ArrayList<>();
		for (Bill bill : bills) {
			if (bill.getContractNo().getUnitcontractList().get(0).getUnitID().getBuildingCode()
					.getCompanyCode().getCompanyCode().equals(companyCode)) {
				companyBills.add(bill);
			}
		}
		// The design is compiled from the classpath on every call, and the viewer opens with
		// exit-on-close false, so closing it leaves the application running. Map.of gives an
		// immutable map, so the parameter is copied into a HashMap.
		try {
			JasperViewer.viewReport(JasperFillManager.fillReport(JasperCompileManager
					.compileReport(getClass().getResourceAsStream("/report/" + design + ".jrxml")),
					new HashMap<>(Map.of("companyCode", companyCode)),
					new JRBeanCollectionDataSource(companyBills)), false);
		} catch (JRException ex) {
			// Compile and fill failures are shown to the user instead of being thrown.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Refuses removal of the selected bill once it has any payment, showing a message. The
	 * selected row is read through its model index, as in the preview handlers.
	 */
	@Override
	protected boolean canDelete() {
		boolean canDelete = true;

		Bill bill = billList.get(billTable.convertRowIndexToModel(billTable.getSelectedRow()));

		if (!bill.getPaymentList().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Cannot remove bill.");
			canDelete = false;
		}

		return canDelete;
	}

	/**
	 * Always allows saving; the checks on the bills themselves run in baseValidation.
	 */
	@Override
	protected boolean canSave() {
		boolean canSave = true;

		return canSave;
	}

	/**
	 * Opens a transaction, switches to EDIT and replaces each bill with the managed instance that
	 * merge returns, so edits made through the table land on objects the entity manager tracks.
	 * Setting in place keeps each bill at its index, so table rows stay where they were.
	 */
	@Override
	protected void performEdit(java.awt.event.ActionEvent evt) {
		entityManager.getTransaction().begin();
		setFormState(BaseForm.FormState.EDIT);
		for (int i = 0; i < billList.size(); i++) {
			billList.set(i, entityManager.merge(billList.get(i)));
		}
	}

	/**
	 * Rolls back the open transaction, returns to NORMAL and clears the month before reloading, so
	 * the table shows stored bills of every month under the other filters, then selects the last
	 * row.
	 */
	@Override
	protected void performCancel(java.awt.event.ActionEvent evt) {
		entityManager.getTransaction().rollback();
		setFormState(BaseForm.FormState.NORMAL);
		monthYearField.setDate(null);
		getBills();
		selectRow(billList.size() - 1);
	}

	/**
	 * Switches controls by formState. NORMAL allows filtering, loading, generating, previews and
	 * removal, with the bill columns read-only; any other state locks the filters and previews and
	 * opens the bill columns for editing. In NORMAL, Edit is enabled only while a row is selected.
	 */
	private void updateButtonState() {
		if (formState == BaseForm.FormState.NORMAL) {
			generateBillsButton.setEnabled(true);
			cancelButton.setEnabled(false);
			copyCurrentReadingDateButton.setEnabled(false);
			removeBillButton.setEnabled(true);
			loadButton.setEnabled(true);
			billTypeComboBox.setEnabled(true);
			monthYearField.setEnabled(true);
			buildingLookup.setEnabled(true);
			previewBillButton.setEnabled(true);
			previewSummaryButton.setEnabled(true);
			previewReadinButton.setEnabled(true);
			// Columns are found by header name, so these names must match the setColumnName values
			// in initComponents.
			enableColumn(billTable, "Period", false);
			enableColumn(billTable, "Previous Reading", false);
			enableColumn(billTable, "Date", false);
			enableColumn(billTable, "Current Reading", false);
			enableColumn(billTable, "Price", false);
			enableColumn(billTable, "Due", false);
			enableColumn(billTable, "Late", false);
			enableColumn(billTable, "Penalty", false);
			enableColumn(billTable, "Paid", false);
			if (billTable.getSelectedRow() != -1) {
				editButton.setEnabled(true);
			} else {
				editButton.setEnabled(false);
			}
		} else {
			billTable.setEnabled(true);
			generateBillsButton.setEnabled(false);
			cancelButton.setEnabled(true);
			copyCurrentReadingDateButton.setEnabled(true);
			loadButton.setEnabled(false);
			billTypeComboBox.setEnabled(false);
			monthYearField.setEnabled(false);
			buildingLookup.setEnabled(false);
			previewBillButton.setEnabled(false);
			previewSummaryButton.setEnabled(false);
			previewReadinButton.setEnabled(false);
			enableColumn(billTable, "Period", true);
			enableColumn(billTable, "Previous Reading", true);
			enableColumn(billTable, "Date", true);
			enableColumn(billTable, "Current Reading", true);
			enableColumn(billTable, "Price", true);
			enableColumn(billTable, "Due", true);
			enableColumn(billTable, "Late", true);
			enableColumn(billTable, "Penalty", true);
			enableColumn(billTable, "Paid", true);
			editButton.setEnabled(false);
			removeBillButton.setEnabled(false);
		}
	}

	/**
	 * super runs first so formState already holds the new state when updateButtonState reads it.
	 */
	@Override
	protected void setFormState(BaseForm.FormState formState) {
		super.setFormState(formState);
		updateButtonState();
	}

	@Override
	protected void rowSelectionChanged() {
		if (billTable.getSelectedRow() != -1) {
			updateButtonState();
		}
		super.rowSelectionChanged();
	}

	/**
	 * Rebuilds the bill query from the filters and refills billList in place, so the bound table
	 * keeps the same list object.
	 */
	private void getBills() {
		billList.clear();
		StringBuilder query = new StringBuilder();
		// The inner joins reach the building and company used by the filters, so a bill without a
		// unit contract is left out. A contract with several unit contracts gives one join row
		// each, which DISTINCT folds into one bill.
		query.append("SELECT DISTINCT bill FROM Bill bill ");
		query.append("JOIN bill.contractNo contract ");
		query.append("JOIN contract.unitcontractList unitcontract ");
		query.append("JOIN unitcontract.unitID unit ");
		query.append("JOIN unit.buildingCode building ");
		query.append("JOIN building.companyCode company ");
		// Exactly one of these WHERE clauses is added, because the combo box holds only these four
		// items, and the AND clauses below depend on it. The selected item is compared by
		// reference with the same literals the model was built from.
		if (billTypeComboBox.getSelectedItem() == "All") {
			query.append("WHERE (bill.billType = 'E' OR bill.billType = 'W' OR bill.billType = 'R') ");
		} else if (billTypeComboBox.getSelectedItem() == "Utilities") {
			query.append("WHERE (bill.billType = 'E' OR bill.billType = 'W') ");
		} else if (billTypeComboBox.getSelectedItem() == "Electricity") {
			query.append("WHERE bill.billType = 'E' ");
		} else if (billTypeComboBox.getSelectedItem() == "Water") {
			query.append("WHERE bill.billType = 'W' ");
		}
		// Example: Electricity with a month and a building chosen gives WHERE bill.billType = 'E'
		// AND bill.period = :period AND building.buildingCode = :buildingCode, followed by the
		// ORDER BY.
		String period = null;
		if (monthYearField.getDate() != null) {
			period = new SimpleDateFormat("yyyyMM").format(monthYearField.getDate());
			query.append("AND bill.period = :period ");
		}
		if (buildingLookup.getEntity() != null) {
			query.append("AND building.buildingCode = :buildingCode ");
		}
		if (companyLookup.getEntity() != null) {
			query.append("AND company.companyCode = :companyCode ");
		}
		// Rows come sorted by period, then type, then contract number, which the table shows until
		// the user sorts a column.
		query.append(" ORDER BY bill.period, bill.billType, bill.contractNo.contractNo ");
		billQuery = entityManager.createQuery(query.toString());
		// Parameters are bound under the same conditions that added their clauses, so every named
		// parameter in the string gets a value.
		if (period != null) {
			billQuery.setParameter("period", period);
		}
		if (buildingLookup.getEntity() != null) {
			billQuery.setParameter("buildingCode",
					((Building) buildingLookup.getEntity()).getBuildingCode());
		}
		if (companyLookup.getEntity() != null) {
			billQuery.setParameter("companyCode",
					((Company) companyLookup.getEntity()).getCompanyCode());
		}
		// addAll on the observable list updates the table; the button state is refreshed because
		// the old selection may be gone.
		billList.addAll(billQuery.getResultList());
		updateButtonState();
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:variables
	private javax.swing.JTable billTable;
	private javax.swing.JComboBox billTypeComboBox;
	private lookup.BaseLookup buildingLookup;
	private javax.swing.JButton cancelButton;
	private lookup.BaseLookup companyLookup;
	private javax.swing.JButton copyCurrentReadingDateButton;
	private javax.swing.JButton editButton;
	private panel.EntityContainer entityContainer;
	/**
	 * The one entity manager behind every query, merge and transaction in the form.
	 */
	private javax.persistence.EntityManager entityManager;
	private javax.swing.JButton generateBillsButton;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JButton loadButton;
	private com.toedter.calendar.JDateChooser monthYearField;
	private javax.swing.JButton paidButton;
	private javax.swing.JButton previewAllBillsButton;
	private javax.swing.JButton previewBillButton;
	private javax.swing.JButton previewReadinButton;
	private javax.swing.JButton previewSummaryButton;
	private javax.swing.JButton removeBillButton;
	private javax.swing.JButton saveButton;
	private org.jdesktop.beansbinding.BindingGroup bindingGroup;
	// End of variables declaration//GEN-END:variables

	private List<Bill> billList;
	/**
	 * Holds the last query getBills ran; it starts as the empty query from initComponents.
	 */
	private Query billQuery;
	
	/**
	 * Shows the first bill error and returns false, or returns true when every bill passes.
	 */
	@Override
	protected boolean baseValidation() {
		String errorMsg = getSaveError();
		if (!errorMsg.equals("OK")) {
			JOptionPane.showMessageDialog(this, errorMsg);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns "OK" when each bill's getSaveError equals that bill's msgNoError(); otherwise it
	 * returns the first failing bill's message prefixed with its row.
	 */
	private String getSaveError() {
		// Stops at the first failing bill. The row number shown is the bill's row as the table shows
		// it, plus one, so it holds when the table is sorted.
		for (int i = 0; i < billList.size(); i++) {
			String errorMsg = billList.get(i).getSaveError();
			if (!errorMsg.equals(billList.get(i).msgNoError())) {
				// Example: a failing bill at list index 4 that sorting shows in view row 0 is
				// reported as Row # 1.
				return "Row # " + Integer.toString(billTable.convertRowIndexToView(i) + 1) + ": "
						+ errorMsg;
			}
		}
		return "OK";
	}

}
