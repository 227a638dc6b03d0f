/*
 * Builds the game's dialogs on the room's display. Questions and messages use a Form whose
 * commands report back to a QuitListener. The listener gets YES, NO or CLOSED together with the id
 * the dialog was opened with. Notices are alerts that hand over to a given screen, or to the
 * current one, and report nothing. Each Dialog keeps only the listener and id of the last dialog
 * it opened.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/*
 * function: the game's dialogs: questions and messages whose answer goes to
 * a QuitListener with the dialog's id, and notices that go back to a screen
 */
public final class Dialog implements CommandListener {
	public static final int YES = 1;
	public static final int NO = 2;
	/**
	 * Reported for any command that is neither yes nor no, such as the single button of showText.
	 */
	public static final int CLOSED = 31;

	/**
	 * Overwritten by every open, so a Dialog answers only for the last form it put up.
	 */
	private QuitListener listener;
	private int id;
	private Command yes, no;

	/*
	 * function: a yes or no question
	 */
	public void show(String title, String text, QuitListener listener, int id) {
		// Fresh commands each time; commandAction tells them apart by identity, not by label.
		yes = new Command("是", Command.OK, 1);
		no = new Command("否", Command.CANCEL, 2);
		open(title, text, listener, id, yes, no);
	}

	/*
	 * function: a notice, then next is shown
	 */
	public void show(String title, String text, Displayable next) {
		// Notices go through an Alert and never call a QuitListener.
		Utils.showAlert(title, text, next);
	}

	/*
	 * function: a notice over the current screen
	 */
	public void showResult(String title, String text) {
		showAlert(title, text);
	}

	public void showAlert(String title, String text) {
		// The alert returns to whatever screen is current when it is shown.
		Utils.showAlert(title, text, Draw.host.display.getCurrent());
	}

	public void showNotice(String title, String text, QuitListener listener, int id) {
		show(title, text, listener, id);
	}

	public void showNotice(String title, String text, Displayable next) {
		show(title, text, next);
	}

	/*
	 * function: a message that answers CLOSED when it is read
	 */
	public void showMessage(String title, String text, QuitListener listener, int id) {
		showText(title, text, listener, id, "确定", 1);
	}

	/*
	 * function: a text with one button, label, that answers CLOSED
	 */
	public void showText(String title, String text, QuitListener listener, int id, String label, int priority) {
		// A single BACK-type command; pressing it reports CLOSED.
		open(title, text, listener, id, new Command(label, Command.BACK, priority), null);
	}

	private void open(String title, String text, QuitListener listener, int id, Command first, Command second) {
		Form form = new Form(title);

		this.listener = listener;
		this.id = id;
		form.append(text);
		form.addCommand(first);
		if (second != null)
			form.addCommand(second);
		form.setCommandListener(this);
		// The form replaces the current screen, and commands are heard through this object.
		Draw.host.display.setCurrent(form);
	}

	public void commandAction(Command command, Displayable displayable) {
		// Yes maps to YES, no to NO, and any other command to CLOSED; the listener must be set,
		// because open always sets it before the form is shown.
		listener.handleDialogResult(command == yes ? YES : command == no ? NO : CLOSED, id);
	}
}
