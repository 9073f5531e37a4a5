/*
 * Runs the event scripts attached to each map. loadEvents reads a map's event.txt into eventTable
 * and eventArgs. eventStates keeps each event's current state for every map, so an event can be
 * switched on, off or to another script. queueEvent and executeEvent split a state's script into a
 * command group and append it to pendingEvents. runPendingEvents then takes commands from the
 * front one at a time: it either acts at once and moves on, or sets mode and returns 1 to wait for
 * a key. Each frame handleKey calls drawScreen to paint the panel for the current mode, and
 * confirm keys then continue, close or answer that panel.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Event/dialog system
public class EventScreen {
	// === State-specific fields ===
	public int mapIndex;
	/**
	 * Script text per [event][state]; its first comma field is a command count for queueEvent, or
	 * a show flag for executeEvent kind 0.
	 */
	public String[][] eventArgs;
	/**
	 * Current state per [map][event]; a value of -1 or below turns the event off, so executeEvent
	 * and queueEvent skip it.
	 */
	public int[][] eventStates;
	/**
	 * One counter per map, allocated alongside eventStates.
	 */
	public int[] stepCounts;
	/**
	 * Tile index per event, split as x = index % MapView.mapWidth and y = index / MapView.mapWidth
	 * wherever the map layers are touched.
	 */
	public int[] eventTiles;
	/**
	 * Per [event][state] two ints: [0] is the kind (0 shows a map marker, 3 queues the script on
	 * its own) and [1] is the sprite value (above 1000 means an animated actor).
	 */
	public int[][][] eventTable;
	/**
	 * FIFO of Vector groups; element 0 is the event index as a String, and the rest are commands
	 * "type@data". A group is removed once only the index is left.
	 */
	public Vector pendingEvents;
	/**
	 * Selects what drawScreen paints and how handleKey reacts: 0 item gained, 1 and 2 top and
	 * bottom dialog, 3 choice menu, 4 waiting on waitThread, 5 send failure text, 6 addMoney
	 * failure, 7 money gained, 8 money lost.
	 */
	public int mode;
	/**
	 * [0] is the top portrait, or the 1-based item in mode 0, and [1] is the bottom portrait; 0
	 * means no panel.
	 */
	public int[] selectedSlots;
	/**
	 * The whole dialog text, wrapped to layout[mode][3] pixels.
	 */
	public String[] pageLines;
	/**
	 * Window of pageLines that is on screen, layout[mode][2] rows long.
	 */
	public String[] visibleLines;
	/**
	 * Set while a dialog, menu or send waits for input; runPendingEvents clears it before each
	 * command.
	 */
	public boolean busy;
	/**
	 * Row of pageLines currently being typed out; it is capped at the last line.
	 */
	public int scrollLine;
	/**
	 * Pixel width of the typing row revealed so far; it grows by 8 each frame.
	 */
	public int textOffset;
	/**
	 * One row per mode 0 to 3: {text x, text y, visible rows, wrap width}.
	 */
	public int[][] layout;
	public int panelSize;
	public String[] topOptions;
	public String[] options;
	/**
	 * State written into selectedEvent when the option at the same index is confirmed.
	 */
	public int[] optionTargets;
	public int cursor;
	/**
	 * Event whose state the menu choice sets; it comes from element 0 of the group that built the
	 * menu.
	 */
	public int selectedEvent;
	/**
	 * Money change shown in modes 7 and 8; negative amounts select mode 8.
	 */
	public int rewardAmount;
	public SmsSender waitThread;
	/**
	 * Index into testNames, chosen by command 160.
	 */
	public int subIndex;
	public String phoneNumber;
	public String[] testNames;
	
	/**
	 * Prepares the per-map state rows and the panel layout; map events themselves arrive later
	 * through loadEvents.
	 */
	public EventScreen() throws Exception { 
	  mapIndex = 0;
	  eventStates = new int[GameData.mapNames.length][];
	  stepCounts = new int[GameData.mapNames.length];
	  mode = 0;
	  selectedSlots = new int[2];
	  busy = false;
	  scrollLine = 0;
	  textOffset = 0;
	  // Row 2's y value is a placeholder that is recomputed from panelSize below.
	  layout = new int[][]{
	      { 55, GameData.screenHeight / 2 - 12, 6, 178 },
	      { 47, 8, 3, 178 },
	      { 8, GameData.screenHeight - 75, 3, 178 },
	      { 45, 95, 3, 178 }
	    };
	  cursor = 0;
	  selectedEvent = -1;
	  rewardAmount = 0;
	  phoneNumber = "12300000000";
	  testNames = new String[] { "test1", "test2", "test3" };
	  pendingEvents = new Vector();
	  // initStateArrays allocates eventStates and stepCounts again, so the per-map rows must be
	  // filled after this call or they would be lost.
	  initStateArrays();
	  // The panel fits three text rows: 10 + 3 * hudHeight + 6, so a 12 px line height gives 52
	  // px.
	  panelSize = 10 + GameConfig.hudHeight * layout[1][2] + layout[1][2] * 2;
	  
	  // Bottom dialog text starts 8 px inside the bottom panel; with panelSize 52 on a 320 px
	  // screen that is y = 276.
	  layout[2][1] = GameData.screenHeight - panelSize + 8;
	   // Each map keeps its own state row, sized by mapStageCounts, so states survive map changes.
	   for (int index=0;index<eventStates.length;index++){
		   eventStates[index] = new int[GameData.mapStageCounts[index]];
	   }
	  }
	/**
	 * Starts a map's events fresh: the queue is emptied, then executeEvent is called for every
	 * event. That puts kind-0 markers on the map and queues kind-3 scripts without running them.
	 * Nothing happens when ResourceLoader.aok() is true.
	 */
	public void resetEvents(String currentMapName) throws Exception {
	    if (ResourceLoader.aok()) {
	      return;
	    }
	    pendingEvents = (Vector)null;
	    pendingEvents = new Vector();
	    if (eventTable != null) {
	      for (int eventIndex = 0; eventIndex < eventTable.length; eventIndex++)
	        executeEvent(eventIndex);
	    }
	  }

	  /**
	   * Repaints the current panel first. Only when drawScreen reports that the panel can take
	   * input do keys act, so a dialog ignores keys until its whole page is typed out. 53, 56 and
	   * 50 are the keypad codes for 5, 8 and 2.
	   */
	  public boolean handleKey(Graphics g, int key) throws Exception {
	    if (drawScreen(g, 0))
	    {
	        switch (key)
	        {
	        case 5:
	        case 6:
	        case 53:
	          switch (mode)
	          {
	          case 7:
	          case 8:
	            // A result above 1 means the queue finished or asked to close, so the panel is
	            // dismissed. A result of 1 means the next command opened another dialog, which
	            // stays open.
	            if (runPendingEvents(g) > 1) {
	              // Closing returns from state 9, the state dialog commands enter, to state 4.
	              if (GameCanvas.gameState == 9) {
	                GameCanvas.setGameState(4);
	              }
	              GameCanvas.animFrame = 90;
	              busy = false;
	              selectedSlots[0] = 0;
	              selectedSlots[1] = 0;
	              return true;
	            }
	            break;
	          case 0:
	          case 1:
	          case 2:
	            if (runPendingEvents(g) > 1) {
	              if (GameCanvas.gameState == 9) {
	                GameCanvas.setGameState(4);
	              }
	              GameCanvas.animFrame = 90;
	              busy = false;
	              selectedSlots[0] = 0;
	              selectedSlots[1] = 0;
	              return true;
	            }
	            break;
	          case 5:
	            while (pendingEvents.size() > 0) {
	              pendingEvents.removeElementAt(0);
	            }
	            // falls through to close the dialog
	          case 6:
	            if (GameCanvas.gameState == 9) {
	              GameCanvas.setGameState(4);
	            }
	            GameCanvas.animFrame = 90;
	            busy = false;
	            selectedSlots[0] = 0;
	            selectedSlots[1] = 0;
	            break;
	          // The key does nothing until the thread reports both success and isSent; after that
	          // the queue resumes and whatever it sets up is shown.
	          case 4:
	            if (waitThread.success && waitThread.isSent()) {
	              busy = false;
	              if (GameCanvas.gameState == 9) {
	                GameCanvas.setGameState(4);
	              }
	              runPendingEvents(g);
	              GameCanvas.animFrame = 90;
	              busy = false;
	            }
	            break;
	          case 3:
	            // The chosen option's target becomes the menu event's state on the current map.
	            // executeEvent then acts on the new state, either redrawing its marker or queueing
	            // its script.
	            eventStates[mapIndex][selectedEvent] = optionTargets[cursor];
	            System.out.println("selectState:" + optionTargets[cursor]);
	            executeEvent(selectedEvent);
	            if (GameCanvas.gameState == 9) {
	              GameCanvas.setGameState(4);
	            }
	            busy = false;
	          }

	          // Every confirm key counts as handled, whatever the mode.
	          return true;
	        case 2:
	        case 56:
	          switch (mode)
	          {
	          case 3:
	            // Wraps downward: with three options, cursor 2 becomes 3 and resets to 0.
	            cursor += 1;
	            if (cursor <= options.length - 1) break;
	            cursor = 0;
	          }

	          break;
	        case 1:
	        case 50:
	          switch (mode)
	          {
	          case 3:
	            // Wraps upward: cursor 0 becomes -1 and jumps to options.length - 1.
	            cursor -= 1;
	            if (cursor >= 0) break;
	            cursor = (options.length - 1);
	          }

	          break;
	        default:
	          break;
	        }
	    }
	    // Reached for navigation keys, unknown keys, and while a dialog is still typing.
	    return false;
	  }

	  /**
	   * Paints the panel for mode, using cl as the text color. It returns true when the panel can
	   * take input: always for the fixed panels, and for dialogs only once the last line has been
	   * typed.
	   */
	  public boolean drawScreen(Graphics g, int cl)
	  {
	    switch (mode)
	    {
	    case 0:
	      MainCanvas.paintPanel(g, 0, 0, GameData.screenHeight / 2 - 30, GameData.screenWidth, 75, 15656604);

	      // selectedSlots[0] holds the 1-based item set by command 70, hence the - 1.
	      GameCanvas.hud.items[(this.selectedSlots[0] - 1)].drawIcon(g, 18, GameData.screenHeight / 2 - 15);
	      g.setColor(cl);
	      drawClippedText(g, this.visibleLines[0], this.layout[mode][0], this.layout[mode][1], g.getFont().stringWidth(this.visibleLines[0]), GameConfig.hudHeight);
	      return true;
	    case 7:
	    {
	      // itemW serves as the panel's left x and itemX as its top y; the panel is layout[1][3] +
	      // 10 wide and centered. With a 240 px screen, x = (240 - 188) / 2 = 26.
	      int itemW = (GameData.screenWidth - this.layout[1][3] - 10) / 2;
	      int itemX = (GameData.screenHeight - 30) / 2;
	      MainCanvas.paintPanel(g, 0, itemW, itemX, this.layout[1][3] + 10, 38, 15656604);
	      g.setColor(cl);
	      drawClippedText(g, GameCanvas.langStrings[13] + this.rewardAmount + GameCanvas.langStrings[28], itemW + 8, itemX + 8, g.getFont().stringWidth(GameCanvas.langStrings[13] + this.rewardAmount + GameCanvas.langStrings[28]), GameConfig.hudHeight);
	      return true;
	    }
	    case 8:
	    {
	      int itemW = (GameData.screenWidth - this.layout[1][3] - 10) / 2;
	      int itemX = (GameData.screenHeight - 30) / 2;
	      MainCanvas.paintPanel(g, 0, itemW, itemX, this.layout[1][3] + 10, 38, 15656604);
	      g.setColor(cl);
	      // The amount is negated so that a loss shows as a positive number: rewardAmount -50
	      // prints 50.
	      drawClippedText(g, GameCanvas.langStrings[29] + (-this.rewardAmount) + GameCanvas.langStrings[28], itemW + 8, itemX + 8, g.getFont().stringWidth(GameCanvas.langStrings[29] + (-this.rewardAmount) + GameCanvas.langStrings[28]), GameConfig.hudHeight);
	      return true;
	    }
	    case 4:
	    {
	      int itemW = (GameData.screenWidth - this.layout[1][3] - 10) / 2;
	      int itemX = (GameData.screenHeight - 30) / 2;
	      MainCanvas.paintPanel(g, 0, itemW, itemX, this.layout[1][3] + 10, 38, 15656604);

	      g.setColor(cl);
	      drawClippedText(g, GameCanvas.langStrings[25], itemW + 8, itemX + 7, g.getFont().stringWidth(GameCanvas.langStrings[25]), GameConfig.hudHeight);
	      // While success is true, the result panel is painted over the waiting text once the
	      // thread reports isSent. While success is false, mode switches to 5, so the failure text
	      // is drawn from the next frame on.
	      if (this.waitThread.success) {
	        if (this.waitThread.isSent()) {
	          MainCanvas.paintPanel(g, 0, itemW, itemX, this.layout[1][3] + 10, 30, 15656604);

	          g.setColor(cl);
	          drawClippedText(g, GameCanvas.langStrings[26], itemW + 8, itemX + 3, g.getFont().stringWidth(GameCanvas.langStrings[26]), GameConfig.hudHeight);
	        }
	      } else {
	        this.mode = 5;
	      }
	      System.out.println("123124214214214214");
	      return true;
	    }
	    case 5:
	    {
	      int itemW = (GameData.screenWidth - this.layout[1][3] - 10) / 2;
	      int itemX = (GameData.screenHeight - 30) / 2;
	      MainCanvas.paintPanel(g, 0, itemW, itemX, this.layout[1][3] + 10, 38, 15656604);

	      g.setColor(cl);
	      drawClippedText(g, GameCanvas.langStrings[27], itemW + 8, itemX + 3, g.getFont().stringWidth(GameCanvas.langStrings[27]), GameConfig.hudHeight);
	      return true;
	    }
	    case 6:
	    {
	      int itemW = (GameData.screenWidth - this.layout[1][3] - 10) / 2;
	      int itemX = (GameData.screenHeight - 30) / 2;
	      // A taller 60 px panel holds two text rows placed 22 px apart.
	      MainCanvas.paintPanel(g, 0, itemW, itemX, this.layout[1][3] + 10, 60, 15656604);
	      g.setColor(cl);
	      drawClippedText(g, GameCanvas.langStrings[30], itemW + 8, itemX + 3, g.getFont().stringWidth(GameCanvas.langStrings[30]), GameConfig.hudHeight);

	      drawClippedText(g, GameCanvas.langStrings[31], itemW + 8, itemX + 25, g.getFont().stringWidth(GameCanvas.langStrings[31]), GameConfig.hudHeight);
	      return true;
	    }
	    case 3:
	    {
	      // Prompt rows plus option rows set the panel height (rows * hudHeight + 40), and the
	      // panel is centered vertically. One prompt line and three options at 12 px give a height
	      // of 88.
	      int itemSize = this.topOptions.length + this.options.length;
	      int itemW = (GameData.screenWidth - this.layout[1][3] - 15) / 2;
	      int itemX = (GameData.screenHeight - itemSize * GameConfig.hudHeight - 35) / 2;
	      MainCanvas.paintPanel(g, 0, itemW, itemX, this.layout[1][3] + 15, itemSize * GameConfig.hudHeight + 40, 15656604);

	      g.setColor(cl);
	      for (int index = 0; index < this.topOptions.length; index++) {
	        drawClippedText(g, this.topOptions[index], (GameData.screenWidth - g.getFont().stringWidth(this.topOptions[index])) / 2, itemX + 8 + index * GameConfig.hudHeight, g.getFont().stringWidth(this.topOptions[index]), GameConfig.hudHeight);
	      }

	      for (int index = 0; index < this.options.length; index++) {
	        drawClippedText(g, this.options[index], (GameData.screenWidth - g.getFont().stringWidth(this.options[index])) / 2, itemX + 6 + (index + this.topOptions.length) * GameConfig.hudHeight, g.getFont().stringWidth(this.options[index]), GameConfig.hudHeight);
	      }

	      // The cursor mark is a 9x10 region of uiImage, placed 20 px left of where options[0]
	      // starts, on the row given by cursor.
	      CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (GameData.screenWidth - g.getFont().stringWidth(this.options[0])) / 2 - 20, itemX + 6 + (this.topOptions.length + this.cursor) * GameConfig.hudHeight, 226, 46, 9, 10);
	      return true;
	    }
	    case 1:
	    case 2:
	      // The top panel appears only when a top portrait is set. Portraits are 32 px wide
	      // columns of portraitImage, so slot 3 reads from x = 64.
	      if (this.selectedSlots[0] > 0) {
	        MainCanvas.paintPanel(g, 0, 0, 0, GameData.screenWidth, this.panelSize, 15656604);

	        CodeUtils.drawImageClipped(g, GameCanvas.tkImage, 7, 5, 0, 0, 38, 38);
	        CodeUtils.drawImageClipped(g, GameCanvas.portraitImage, 11, 9, 0 + (this.selectedSlots[0] - 1) * 32, 0, 32, 32);
	      }

	      if (this.selectedSlots[1] > 0) {
	        MainCanvas.paintPanel(g, 0, 0, GameData.screenHeight - this.panelSize, GameData.screenWidth, this.panelSize, 15656604);

	        CodeUtils.drawImageClipped(g, GameCanvas.tkImage, GameData.screenWidth - 40 - 4, GameData.screenHeight - this.panelSize + 10 - 4, 0, 0, 38, 38);
	        CodeUtils.drawImageClipped(g, GameCanvas.portraitImage, GameData.screenWidth - 40, GameData.screenHeight - this.panelSize + 10, 0 + (this.selectedSlots[1] - 1) * 32, 0, 32, 32);
	      }

	      g.setColor(cl);
	      // Typewriter effect: rows above scrollLine are drawn in full, and the typing row is
	      // clipped to textOffset. Once the window has scrolled, the typing row is always the last
	      // visible one.
	      for (int index = 0; index < this.layout[mode][2]; index++) {
	        if (this.scrollLine < this.layout[mode][2]) {
	          if (index < this.scrollLine) {
	            drawClippedText(g, this.visibleLines[index], this.layout[mode][0], this.layout[mode][1] + index * GameConfig.hudHeight, g.getFont().stringWidth(this.visibleLines[index]), GameConfig.hudHeight);
	          }

	          if (index == this.scrollLine) {
	            drawClippedText(g, this.visibleLines[index], this.layout[mode][0], this.layout[mode][1] + index * GameConfig.hudHeight, this.textOffset, GameConfig.hudHeight);
	          }

	        }
	        else
	        {
	          if (index < this.layout[mode][2] - 1) {
	            drawClippedText(g, this.visibleLines[index], this.layout[mode][0], this.layout[mode][1] + index * GameConfig.hudHeight, g.getFont().stringWidth(this.visibleLines[index]), GameConfig.hudHeight);
	          }

	          if (index == this.layout[mode][2] - 1) {
	            drawClippedText(g, this.visibleLines[index], this.layout[mode][0], this.layout[mode][1] + index * GameConfig.hudHeight, this.textOffset, GameConfig.hudHeight);
	          }
	        }
	      }

	      this.textOffset += 8;
	      if (this.textOffset >= g.getFont().stringWidth(this.pageLines[this.scrollLine]) + 10) {
	        this.textOffset = 0;
	        this.scrollLine += 1;
	        // After the last line, the row is clamped and textOffset is held at full width so the
	        // final line stays drawn complete. Rows of visibleLines beyond pageLines stay null but
	        // are never drawn, because scrollLine never passes pageLines.length - 1.
	        if (this.scrollLine > this.pageLines.length - 1) {
	          this.scrollLine = (this.pageLines.length - 1);
	          this.textOffset = (g.getFont().stringWidth(this.pageLines[this.scrollLine]) + 10);
	          return true;
	        }
	        // Shifts the window so it ends at scrollLine: with 3 rows and scrollLine 3,
	        // visibleLines becomes pageLines[1..3].
	        if (this.scrollLine > this.layout[mode][2] - 1) {
	          for (int index = 0; index < this.layout[mode][2]; index++) {
	            this.visibleLines[index] = this.pageLines[(this.scrollLine - this.layout[mode][2] + 1 + index)];
	          }
	        }
	      }
	      break;
	    }return false;
	  }

	  // Runs queued event commands; 1 means a dialog now waits for input, 2 means the queue is finished
	  public int runPendingEvents(Graphics gc)
	    throws Exception
	  {
	    // Returns 0 when the map has no events loaded.
	    if (eventTable == null)
	      return 0;
	    System.out.println("init event_VV=" + pendingEvents.size());
	    if (pendingEvents.size() <= 0) {
	      return 2;
	    }
	      // Only the front group is looked at, and at most one command is taken from it per call
	      // unless a case recurses.
	      Vector eventGroup = (Vector)pendingEvents.elementAt(0);
	      if (eventGroup.size() > 1) {
	        String script = (String)eventGroup.elementAt(1);
	        System.out.println("init event=" + script);
	        // A command reads "type@data"; "50@1#2#Hi" gives type 50 and data "1#2#Hi".
	        int type = Integer.parseInt(script.substring(0, script.indexOf("@")));
	        String eventData = script.substring(script.indexOf("@") + 1, script.length());

	        busy = false;
	        switch (type) {
	        case 140:
	          GameCanvas.changeScreen(13);
	          // Each case drops the command it ran from index 1. When only the event index is
	          // left, the group itself is removed from the queue.
	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          break;
	        case 160:
	        {
	          // Data is the testNames index. The send runs in waitThread while mode 4 shows
	          // progress, and returning 1 keeps the panel open until handleKey sees the result.
	          GameCanvas.setGameState(9);
	          TextParser tp = new TextParser();
	          tp.setText(eventData);
	          this.subIndex = tp.readRestInt();

	          busy = true;
	          this.waitThread = null;

	          this.waitThread = new SmsSender("", testNames[this.subIndex], this.phoneNumber);
	          this.waitThread.start();
	          this.mode = 4;

	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          return 1;
	        }
	        case 110:
	        {
	          TextParser tp = new TextParser();
	          tp.setText(eventData);

	          // Data "idx#lvl"; idx carries the same 1001 offset as actor sprite values, so
	          // "1003#5" calls enterFight with 2 and lvl 5.
	          int idx = tp.readInt("#", true);
	          int lvl = tp.readRestInt();
	          GameCanvas.enterFight(-1, lvl, idx - 1001);
	          GameCanvas.setGameState(11);

	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          break;
	        }
	        case 120:
	        {
	          TextParser tp = new TextParser();
	          tp.setText(eventData);

	          // A first field of 1 opens hud state 14, and any other value opens 15; the second
	          // field becomes shopLevel either way.
	          if (tp.readInt("#", true) == 1) {
	            GameCanvas.hud.shopLevel = tp.readRestInt();
	            GameCanvas.hud.setState(14, 0, GameCanvas.partyCount);
	            GameCanvas.setGameState(10);
	          } else {
	            GameCanvas.hud.shopLevel = tp.readRestInt();
	            GameCanvas.hud.setState(15, 0, GameCanvas.partyCount);
	            GameCanvas.setGameState(10);
	          }
	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          break;
	        }
	        case 70:
	        {
	          GameCanvas.setGameState(9);
	          TextParser tp = new TextParser();
	          tp.setText(eventData);
	          System.out.println("s1=" + eventData);

	          // Data "item#amount": stock is added and the mode 0 panel names the item. The
	          // emptied group is not removed here; the next call finds it holding only the index
	          // and removes it in the else branch.
	          int idx = tp.readInt("#", true);
	          int amt = tp.readRestInt();
	          GameCanvas.hud.addStock(idx, amt);
	          this.mode = 0;
	          this.selectedSlots[0] = idx;
	          this.textOffset = 0;
	          this.scrollLine = 0;
	          this.visibleLines = new String[1];
	          this.visibleLines[0] = (GameCanvas.langStrings[13] + GameCanvas.hud.items[(idx - 1)].title + " " + String.valueOf(amt) + GameCanvas.langStrings[14]);

	          eventGroup.removeElementAt(1);
	          break;
	        }
	        case 130:
	        {
	          TextParser tp = new TextParser();
	          tp.setText(eventData);

	          int idx = tp.readInt("#", true);
	          int slot = tp.readRestInt();
	          GameCanvas.spawnPartner(idx, slot);

	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          int ret = 0;
	          // Keeps running commands without waiting on the player. A result of 0 means a
	          // command ran and did not wait, so the loop goes on; 1 passes the wait up to the
	          // caller, and 2 ends the run.
	          while ((ret = runPendingEvents(gc)) <= 1)
	          {
	            if (ret == 1) {
	              return 1;
	            }
	          }
	          return 2;
	        }
	        case 90:
	        {
	          TextParser tp = new TextParser();
	          tp.setText(eventData);
	          String targetMap = tp.readUntil("#", true);
	          int destX = tp.readInt("#", true);
	          int destY = tp.readRestInt();
	          GameCanvas.loadMap(targetMap, destX, destY);

	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          // Returns 2 at once after the map change, so the caller closes the panel; any later
	          // groups stay in the queue.
	          return 2;
	        }
	        case 80:
	        {
	          TextParser tp = new TextParser();
	          tp.setText(eventData);
	          System.out.println("s1=" + eventData);

	          int idx = tp.readInt("#", true);
	          int slot = tp.readRestInt();
	          GameCanvas.hud.setQuestState(idx, slot);

	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          System.out.println("s size=" + eventGroup.size());
	          int ret = 0;
	          while ((ret = runPendingEvents(gc)) <= 1)
	          {
	            if (ret == 1) {
	              return 1;
	            }
	          }
	          return 2;
	        }
	        case 50:
	        {
	          GameCanvas.setGameState(9);
	          busy = true;
	          TextParser tp = new TextParser();
	          tp.setText(eventData);
	          // Data "mode#portrait#text": mode must be 1 or 2 because it indexes selectedSlots.
	          // "1#3#Hi" gives a top dialog with portrait 3 and the text "Hi".
	          this.mode = tp.readInt("#", true);

	          this.selectedSlots[0] = 0;
	          this.selectedSlots[1] = 0;

	          this.selectedSlots[(this.mode - 1)] = tp.readInt("#", true);

	          System.out.println("s1=" + eventData);
	          // The text is whatever follows the two parsed fields, starting at tp.position.
	          this.pageLines = CodeUtils.splitLines(eventData.substring(tp.position, eventData.length()), this.layout[mode][3], gc, false);
	          this.textOffset = 0;
	          this.scrollLine = 0;
	          this.visibleLines = new String[this.layout[mode][2]];
	          // Shows the first rows at once; when the page is shorter than the window, the spare
	          // rows stay null.
	          for (int idx = 0; idx < this.layout[mode][2]; idx++) {
	            if (idx < this.pageLines.length) {
	              this.visibleLines[idx] = this.pageLines[idx];
	            }
	          }
	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          return 1;
	        }
	        case 60:
	        {
	          TextParser tp = new TextParser();
	          tp.setText(eventData);
	          System.out.println("s1=" + eventData);
	          // Only sub-kind 0, "0#amount", is handled; other sub-kinds just drop the command and
	          // return 1 with mode unchanged.
	          switch (tp.readInt("#", true)) {
	          case 0:
	            this.rewardAmount = tp.readRestInt();
	            if (GameCanvas.players[0].addMoney(this.rewardAmount)) {
	              // An amount of 0 counts as a loss and selects mode 8.
	              if (this.rewardAmount > 0) {
	                GameCanvas.setGameState(9);
	                this.mode = 7;
	              } else {
	                GameCanvas.setGameState(9);
	                this.mode = 8;
	              }
	            }
	            else {
	              // When addMoney fails, the rest of the queue is dropped and mode 6 is shown;
	              // returning 2 ends the run.
	              while (pendingEvents.size() > 0) {
	                pendingEvents.removeElementAt(0);
	              }
	              GameCanvas.setGameState(9);
	              this.mode = 6;
	              return 2;
	            }
	            break;
	          }

	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          System.out.println("s size=" + eventGroup.size());
	          return 1;
	        }
	        case 150:
	        {
	          GameCanvas.setGameState(9);
	          busy = true;
	          TextParser tp = new TextParser();
	          tp.setText(eventData);

	          // Data "prompt#count#opt#target#...": the prompt is wrapped to the dialog width.
	          // "Go?#2#Yes#1#No#0" gives options Yes and No with targets 1 and 0.
	          this.topOptions = CodeUtils.splitLines(tp.readUntil("#", true), this.layout[1][3], gc, false);
	          this.options = new String[tp.readInt("#", true)];
	          this.optionTargets = new int[this.options.length];
	          for (int idx = 0; idx < this.options.length; idx++) {
	            this.options[idx] = new String();
	            this.options[idx] = tp.readUntil("#", true);
	            // The last target has no trailing '#', so it is read with readRestInt.
	            if (idx == this.options.length - 1)
	              this.optionTargets[idx] = tp.readRestInt();
	            else {
	              this.optionTargets[idx] = tp.readInt("#", true);
	            }
	          }

	          this.selectedEvent = Integer.parseInt((String)eventGroup.elementAt(0));
	          this.cursor = 0;
	          this.mode = 3;

	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          return 1;
	        }
	        case 15:
	        {
	          TextParser tp = new TextParser();
	          tp.setText(eventData);
	          System.out.println("s1=" + eventData);
	          // Data "map#event#state" sets a state on any map, found by its name.
	          String targetMap = tp.readUntil("#", true);
	          int idx = tp.readInt("#", true);
	          int lvl = tp.readRestInt();

	          int targetMapIndex = -1;
	          for (int mapIdx = 0; mapIdx < GameData.mapNames.length; mapIdx++) {
	            if (targetMap.equals(GameData.mapNames[mapIdx])) {
	              System.out.println("map " + GameData.mapNames[mapIdx] + "  " + targetMap);
	              targetMapIndex = mapIdx;
	              break;
	            }
	          }
	          // Event numbers here are 1-based, and the map must be found by name; an unknown name
	          // leaves targetMapIndex at -1 and the write throws.
	          eventStates[targetMapIndex][(idx - 1)] = lvl;
	          eventGroup.removeElementAt(1);
	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          System.out.println("s size=" + eventGroup.size());
	          int ret = 0;
	          while ((ret = runPendingEvents(gc)) <= 1)
	          {
	            if (ret == 1) {
	              return 1;
	            }
	          }
	          return 2;
	        }
	        case 10:
	        {
	          TextParser tp = new TextParser();
	          tp.setText(eventData);
	          System.out.println("s1=" + eventData);

	          // Data "event#state": an event of -1 means this group's own event, and a state of -1
	          // turns the event off.
	          int targetEvent = tp.readInt("#", true);
	          int targetState = tp.readRestInt();
	          System.out.println("targetEvent=" + targetEvent + " targetState=" + targetState);
	          if (targetEvent == -1)
	            targetEvent = Integer.parseInt((String)eventGroup.elementAt(0));
	          if (targetState != -1)
	          {
	            eventStates[mapIndex][targetEvent] = targetState;

	            // Non-zero kinds lose any marker above value 2 on layer 3, and kind 0 gets marker
	            // value eventTiles[targetEvent] + 3.
	            if (eventTable[targetEvent][targetState][0] != 0)
	            {
	              
	              if (MapView.tileLayers[3][(this.eventTiles[targetEvent] % MapView.mapWidth)][(this.eventTiles[targetEvent] / MapView.mapWidth)] > 2) {
	                MapView.tileLayers[3][(this.eventTiles[targetEvent] % MapView.mapWidth)][(this.eventTiles[targetEvent] / MapView.mapWidth)] = 0;
	              }
	            }
	            if (eventTable[targetEvent][targetState][0] == 0)
	            {
	              MapView.tileLayers[3][(this.eventTiles[targetEvent] % MapView.mapWidth)][(this.eventTiles[targetEvent] / MapView.mapWidth)] = (eventTiles[targetEvent] + 3);
	            }

	            System.out.println("targetEvent111=" + targetEvent + " targetState=" + targetState);
	            System.out.println("targetEventshow0=" + eventTable[targetEvent][targetState][0]);
	            System.out.println("targetEventshow1=" + eventTable[targetEvent][targetState][1]);

	            // Sprite values above 1000 name an animated actor of type value - 1001; smaller
	            // values go into spriteIds as they are, and a ref of actorIndex + 1000 points into
	            // spriteManager.sprites.
	            if (eventTable[targetEvent][targetState][1] > 1000) {
	              System.out.println("targetEventshow4=" + MapView.spriteManager.spriteIds[targetEvent]);
	              // A ref below 1000 means this event has no actor yet, so the whole actor array is
	              // rebuilt from every event's current state on this map; both passes must count
	              // the same events, or the second pass runs past the array.
	              if (MapView.spriteManager.spriteIds[targetEvent] < 1000)
	              {
	                MapView.spriteManager.sprites = null;
	                int spriteCount = 0;
	                for (int eventIndex = 0; eventIndex < this.eventTable.length; eventIndex++) {
	                  if (this.eventStates[mapIndex][eventIndex] > -1) {
	                    if (this.eventTable[eventIndex][this.eventStates[mapIndex][eventIndex]][1] > 1000)
	                      spriteCount++;
	                    else {
	                      MapView.spriteManager.spriteIds[eventIndex] = this.eventTable[eventIndex][this.eventStates[mapIndex][eventIndex]][1];
	                    }
	                  }
	                }
	                MapView.spriteManager.sprites = new AnimatedActor[spriteCount];
	                int actorIndex = 0;
	                for (int eventIndex = 0; eventIndex < this.eventTable.length; eventIndex++) {
	                  if (this.eventStates[mapIndex][eventIndex] > -1) {
	                    if (this.eventTable[eventIndex][this.eventStates[mapIndex][eventIndex]][1] > 1000) {
	                      MapView.spriteManager.sprites[actorIndex] = new AnimatedActor();
	                      tp = new TextParser();
	                      tp.setText(this.eventArgs[eventIndex][0]);
	                      int npcType = tp.readInt(",", true);
	                      int moveLength = 8;
	                      if (npcType < 0)
	                        moveLength = tp.readRestInt();
	                      if (moveLength == 0) {
	                        moveLength = 8;
	                      }
	                      MapView.spriteManager.sprites[actorIndex].spawn(this.eventTable[eventIndex][this.eventStates[mapIndex][eventIndex]][1] - 1001, this.eventTiles[eventIndex] % MapView.mapWidth * 16, this.eventTiles[eventIndex] / MapView.mapWidth * 16 + this.eventTiles[eventIndex] % MapView.mapWidth % 2 * 8, moveLength, 0);

	                      if (npcType > -1) {
	                        MapView.spriteManager.sprites[actorIndex].active = false;
	                        MapView.tileLayers[3][(this.eventTiles[eventIndex] % MapView.mapWidth)][(this.eventTiles[eventIndex] / MapView.mapWidth)] = 222;
	                      }
	                      else
	                      {
	                        MapView.tileLayers[3][(this.eventTiles[eventIndex] % MapView.mapWidth)][(this.eventTiles[eventIndex] / MapView.mapWidth)] = 0;
	                      }

	                      MapView.spriteManager.spriteIds[eventIndex] = (actorIndex + 1000);
	                      actorIndex++;
	                    } else {
	                      MapView.spriteManager.spriteIds[eventIndex] = this.eventTable[eventIndex][this.eventStates[mapIndex][eventIndex]][1];
	                    }
	                  }
	                }
	                // After the rebuild, the target's actor takes the type from its new state.
	                MapView.spriteManager.sprites[(MapView.spriteManager.spriteIds[targetEvent] - 1000)].type = (this.eventTable[targetEvent][targetState][1] - 1001);
	              }
	              else {
	                 // The actor already exists, so only its type changes and the tile is set to
	                 // 222.
	                 MapView.spriteManager.sprites[(MapView.spriteManager.spriteIds[targetEvent] - 1000)].type = (this.eventTable[targetEvent][targetState][1] - 1001);
	                 MapView.tileLayers[3][(this.eventTiles[targetEvent] % MapView.mapWidth)][(this.eventTiles[targetEvent] / MapView.mapWidth)] = 222;
	               }
	            } else {
	              MapView.spriteManager.spriteIds[targetEvent] = this.eventTable[targetEvent][targetState][1];
	            }
	            System.out.println("targetEventshow3=" + MapView.spriteManager.spriteIds[targetEvent]);

	            this.busy = false;
	            eventGroup.removeElementAt(1);
	            // executeEvent appends the new state's script to the end of the queue when its
	            // kind is 3.
	            executeEvent(targetEvent);
	          }
	          else {
	            // Turning an event off deactivates its actor, if spriteIds holds an actor ref
	            // (1000 or more), and clears its marker tile.
	            eventStates[mapIndex][targetEvent] = targetState;

	            if (MapView.spriteManager.spriteIds[targetEvent] > 999) {
	              MapView.spriteManager.sprites[(MapView.spriteManager.spriteIds[targetEvent] - 1000)].deactivate();
	            }

	            eventGroup.removeElementAt(1);
	            if (MapView.tileLayers[3][(this.eventTiles[targetEvent] % MapView.mapWidth)][(this.eventTiles[targetEvent] / MapView.mapWidth)] > 2) {
	              MapView.tileLayers[3][(this.eventTiles[targetEvent] % MapView.mapWidth)][(this.eventTiles[targetEvent] / MapView.mapWidth)] = 0;
	            }

	          }

	          if (eventGroup.size() == 1) {
	            pendingEvents.removeElementAt(0);
	          }
	          System.out.println("s size=" + eventGroup.size());
	          int ret = 0;
	          while ((ret = runPendingEvents(gc)) <= 1)
	          {
	            if (ret == 1) {
	              return 1;
	            }
	          }
	          return 2;
	        }
	        default:
	          break;
	        }
	      }
	      else {
	        // A group holding no commands is removed, and the call returns 0.
	        pendingEvents.removeElementAt(0);
	      }
	    return 0;
	  }

	  /**
	   * Builds a group from the event's current state and runs its first command at once; nothing
	   * happens for a disabled event or when no events are loaded.
	   */
	  public void queueEvent(Graphics gc, int eventIndex) throws Exception {
	    if (eventTable == null) {
	      return;
	    }
	    TextParser tp = new TextParser();
	    if (eventStates[mapIndex][eventIndex] > -1) {
	      tp.setText(eventArgs[eventIndex][eventStates[mapIndex][eventIndex]]);
	      System.out.println("ana_event " + eventArgs[eventIndex][eventStates[mapIndex][eventIndex]]);

	      // Args read "n,cmd1,...,cmdn"; "2,50@1#1#Hi,10@-1#1" gives the index string and two
	      // commands.
	      int n = tp.readInt(",", true);
	      System.out.println("num " + n);
	      Vector eventGroup = new Vector();
	      eventGroup.addElement(String.valueOf(eventIndex));
	      for (int idx = 0; idx < n; idx++) {
	        String data = new String();
	        if (idx != n - 1)
	          data = tp.readUntil(",", true);
	        else {
	          // The last command is read to the end, so it may itself contain commas.
	          data = tp.readRest();
	        }
	        System.out.println("d " + idx + " =" + data);
	        eventGroup.addElement(data);
	      }
	      pendingEvents.addElement(eventGroup);
	      runPendingEvents(gc);
	    }
	  }

	  /**
	   * Acts on the kind of the event's current state. Kind 0 may place a marker, kind 3 queues
	   * the script without running it, and every other kind does nothing.
	   */
	  public void executeEvent(int eventIndex)
	    throws Exception
	  {
	    System.out.println("event_state=" + eventStates);
	    if (eventStates[mapIndex][eventIndex] <= -1) {
	      return;
	    }
	    switch (this.eventTable[eventIndex][eventStates[mapIndex][eventIndex]][0]) {
	    case 0:
	    {
	      TextParser tp = new TextParser();
	      tp.setText(this.eventArgs[eventIndex][eventStates[mapIndex][eventIndex]]);
	      // A marker is placed only when the first arg field is positive and the tile is not
	      // already 1.
	      if ((tp.readInt(",", true) > 0) && (MapView.tileLayers[3][(this.eventTiles[eventIndex] % MapView.mapWidth)][(this.eventTiles[eventIndex] / MapView.mapWidth)] != 1))
	      {
	        MapView.tileLayers[3][(this.eventTiles[eventIndex] % MapView.mapWidth)][(this.eventTiles[eventIndex] / MapView.mapWidth)] = (eventTiles[eventIndex] + 3);
	      }
	      break;
	    }
	    case 3:
	    {
	      TextParser tp = new TextParser();
	      tp.setText(this.eventArgs[eventIndex][eventStates[mapIndex][eventIndex]]);
	      int n = tp.readInt(",", true);
	      Vector eventGroup = new Vector();
	      eventGroup.addElement(String.valueOf(eventIndex));
	      for (int idx = 0; idx < n; idx++) {
	        String data = new String();
	        if (idx != n - 1)
	          data = tp.readUntil(",", true);
	        else {
	          data = tp.readRest();
	        }
	        System.out.println("d " + idx + " =" + data);
	        eventGroup.addElement(data);
	      }
	      pendingEvents.addElement(eventGroup);
	      break;
	    }
	    default:
	      break;
	    }
	  }

	  /**
	   * Drops every map and dialog array. eventStates and stepCounts stay null until
	   * initStateArrays runs, and the rows that method leaves behind are still empty.
	   */
	  public void releaseData()
	  {
	    eventArgs = (String[][])null;
	    eventStates = (int[][])null;
	    stepCounts = null;
	    eventTiles = null;
	    eventTable = (int[][][])null;
	    pendingEvents = null;
	    pageLines = null;
	    visibleLines = null;
	  }

	  /**
	   * Replaces both arrays, so every saved state is lost; the rows are null until the
	   * constructor fills them.
	   */
	  public void initStateArrays() {
	    eventStates = new int[GameData.mapNames.length][];
	    stepCounts = new int[GameData.mapNames.length];
	  }

	  /**
	   * File format: "count;", then for each event "states;", then for each state
	   * "kind,sprite,args;". mapNum is 1-based and becomes mapIndex = mapNum - 1. eventTiles is
	   * sized here but not filled by this method.
	   */
	  public void loadEvents(String mapName, int mapNum, boolean minimal) {
	    int numOfEvents = 0;
	    int numOfEvent = 0;
	    try
	    {
	      TextParser tp = new TextParser();
	      tp.clear();
	      tp.loadFile(mapName + "/event.txt");
	      numOfEvents = tp.readInt(";", true);
	      this.mapIndex = (mapNum - 1);
	      if (numOfEvents > 0) {
	        this.eventArgs = new String[numOfEvents][];

	        this.eventTiles = new int[numOfEvents];
	        this.eventTable = new int[numOfEvents][][];

	        for (int idx = 0; idx < numOfEvents; idx++) { numOfEvent = tp.readInt(";", true);
	          this.eventArgs[idx] = new String[numOfEvent];
	          this.eventTable[idx] = new int[numOfEvent][2];

	          for (int stateIdx = 0; stateIdx < numOfEvent; stateIdx++) {
	            this.eventTable[idx][stateIdx][0] = tp.readInt(",", true);
	            this.eventTable[idx][stateIdx][1] = tp.readInt(",", true);
	            // Args run up to the next ';', so they keep their commas for queueEvent to split.
	            this.eventArgs[idx][stateIdx] = tp.readUntil(";", true);
	            System.out.println("111  d" + this.eventArgs[idx][stateIdx]);
	             }

	        }
	      }
	      else {
	        // With no events the arrays are nulled, which makes runPendingEvents and queueEvent
	        // return at once.
	        this.eventArgs = ((String[][])null);
	        this.eventTable = ((int[][][])null);
	        this.eventTiles = ((int[])null);
	      }
	    } catch (Exception e) {
	      // Errors are only printed, so a bad file can leave the arrays partly filled.
	      System.out.println("read map:");
	      e.printStackTrace();
	    }
	  }
	
	// Draws text clipped to the given rectangle
	public static void drawClippedText(Graphics g, String text, int x, int y, int clipWidth, int clipHeight) {
	    // The clip stays set after the call, so callers' later drawing is cut to this rectangle
	    // until they reset it. Clip widths smaller than the text give the partial reveal while a
	    // line is being typed.
	    g.setClip(x, y, clipWidth, clipHeight);
	    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	    g.drawString(text, x, y, 0);
	}
	  }
