package form;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Internal frame with a form state. A subclass applies its component states in setFormState;
 * the form enters NORMAL when it is first opened, after the subclass has built its components.
 */
public abstract class BaseForm extends JInternalFrame {

	public enum FormState {
		NORMAL, EDIT
	}

	protected FormState formState;

	public BaseForm() {
		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameOpened(InternalFrameEvent evt) {
				setFormState(FormState.NORMAL);
			}
		});
	}

	protected void setFormState(FormState formState) {
		this.formState = formState;
	}

}
