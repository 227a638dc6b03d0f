/*
 * A Form that shows the table's chat and sends what the player types. Incoming lines come from
 * GameApp through addLine and are appended to the form. Sending builds a 0x230 packet and hands it
 * to the room's connection. The GameScreen is told of new lines (signal 1) and of closing (signal
 * 2).
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/*
 * function: the table's chat: sends a line to the table (0x230) and shows
 * the lines the room hands on
 */
public final class ChatWindow implements CommandListener {
	private GameScreen screen;
	private Display display;
	private GameApp app;
	private Form form;
	private TextField input;
	private Command send, back;

	public ChatWindow(GameScreen screen, Display display, GameApp app) {
		this.screen = screen;
		this.display = display;
		this.app = app;
		form = new Form("聊天室");
		input = new TextField("发言", "", 60, TextField.ANY);
		form.append(input);
		send = new Command("发送", Command.OK, 1);
		back = new Command("返回", Command.BACK, 2);
		form.addCommand(send);
		form.addCommand(back);
		form.setCommandListener(this);
	}

	/*
	 * function: open the window, or close it back to the table
	 */
	public void show(boolean open) {
		// Closing puts the table screen back before signalling 2, so the screen is current when it
		// reacts.
		if (open) {
			display.setCurrent(form);
		} else {
			display.setCurrent(screen);
			screen.onSignal(2);
		}
	}

	public void addLine(String name, String text) {
		// Each line becomes a new item on the form, so the history grows for as long as the window
		// lives.
		form.append(new StringItem(null, name + "：" + text + "\n"));
		screen.onSignal(1);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == back) {
			show(false);
			return;
		}
		byte[] raw;
		try {
			// Text is sent as UTF-8, or in the platform default encoding if UTF-8 is unsupported.
			raw = input.getString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			raw = input.getString().getBytes();
		}
		// Empty input sends nothing and leaves the field as it is.
		if (raw.length > 0) {
			// Layout: cmd 0x230 at 0, body length at 4, text from 8 with no terminator. With -1,
			// send reads the length back, so typing "hi" writes 10 bytes.
			Packet out = new Packet(8 + raw.length);

			out.writeInt(0, 0x230);
			out.writeInt(4, raw.length);
			out.writeBytes(8, raw, raw.length);
			app.connection.send(out, -1);
			input.setString("");
		}
	}
}
