import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The startup prompt that GameMIDlet runs once before the first display. runWelcome shows it and
 * returns true while it owns the display; its command calls resumeDisplay again, and from then on
 * runWelcome returns false. restoreScreen lets the prompt go.
 */
public class StartupAlert implements CommandListener
{
	private static Alert alert;
	private static boolean accepted;
	private static GameMIDlet owner;

	public static boolean runWelcome(MIDlet midlet)
	{
		if (accepted) return false;
		if (alert == null)
		{
			owner = (GameMIDlet) midlet;
			alert = new Alert("提示", "欢迎进入游戏！按确定开始。", null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			alert.addCommand(new Command("确定", Command.OK, 1));
			alert.setCommandListener(new StartupAlert());
		}
		Display.getDisplay(midlet).setCurrent(alert);
		return true;
	}

	public void commandAction(Command c, Displayable d)
	{
		accepted = true;
		owner.resumeDisplay();
	}

	public static void restoreScreen()
	{
		alert = null;
		owner = null;
	}
}
