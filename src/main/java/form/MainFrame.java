package form;

import form.transaction.BillingEntry;

import java.awt.EventQueue;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

/**
 * Main window: a desktop pane that opens the Billing Entry form.
 */
public class MainFrame extends JFrame {

	public MainFrame() {
		super("Billing");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		JDesktopPane desktopPane = new JDesktopPane();
		setContentPane(desktopPane);
		BillingEntry billingEntry = new BillingEntry();
		desktopPane.add(billingEntry);
		billingEntry.setVisible(true);
		try {
			billingEntry.setMaximum(true);
		} catch (PropertyVetoException ex) {
			// The form keeps its own size.
		}
		setSize(1440, 720);
	}

	public static void main(String[] args) {
		EventQueue.invokeLater(() -> new MainFrame().setVisible(true));
	}

}
