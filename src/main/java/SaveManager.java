/*
 * Keeps five save slots, each stored as record 1 of a record store named by the slot number
 * followed by "mjqySave". It also keeps a text summary per slot in saveSlots. saveGame writes the
 * game state as a fixed sequence of ints, loadGame reads the same sequence back into the players,
 * the menu and the event screen, and loadSlots reads only the leading fields to build summaries.
 * The layout is: sound level, six date-time ints, map id, party count, twelve ints per party
 * member, money, stock counts, tile position, quest states, step counts and event states. A change
 * to the order in one method must be mirrored in the other two.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveManager {
	/**
	 * For each slot: [0] the date, [1] the time as h:mm:ss, [2] the map name, [3] the party count.
	 * [s][0] stays null for an empty or unreadable slot.
	 */
	public static String[][] saveSlots = new String[5][4];

	public SaveManager() {
		this.loadSlots();
	}

	public void loadSlots() {
		for (int s = 0; s < saveSlots.length; ++s) {
			saveSlots[s][0] = null;
			// len stays -1 if the store has no record or opening fails, and that skips parsing.
			int len = -1;
			byte[] buf = null;
			try {
				// Slot 0 opens "0mjqySave". The create flag makes a missing store an empty one
				// instead of an error.
				RecordStore rs = RecordStore.openRecordStore(
						(new StringBuffer()).append(s).append("mjqySave")
								.toString(), true);
				if (rs.getNumRecords() >= 1) {
					len = rs.getRecordSize(1);
					buf = new byte[len];
					rs.getRecord(1, buf, 0);
				}
				rs.closeRecordStore();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			if (len > 0) {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(buf);
				DataInputStream in = new DataInputStream(inputStream);
				try {
					// Skips the stored sound level.
					in.readInt();
					int[] times = new int[6];
					for (int i = 0; i < 6; ++i) {
						times[i] = in.readInt();
					}
					// Overwrites GameCanvas.mapId as a side effect. After the loop it holds the
					// map of the last slot that parsed.
					GameCanvas.mapId = in.readInt();// 地图id
					int count = in.readInt();// 玩家队伍数
					saveSlots[s][0] = times[0] + "年" + times[1] + "月"
							+ times[2] + "日";
					// Minutes and seconds are zero-padded and the hour is not, e.g. 9, 5, 7 gives
					// "9:05:07".
					saveSlots[s][1] = times[3] + ":";
					if (times[4] < 10) {
						String[] arg;
						arg = saveSlots[s];
						arg[1] = (new StringBuffer()).append(arg[1])
								.append("0").append(times[4]).append(":")
								.toString();
					} else {
						String[] arg;
						arg = saveSlots[s];
						arg[1] = (new StringBuffer()).append(arg[1])
								.append(times[4]).append(":").toString();
					}
					if (times[5] < 10) {
						String[] arg;
						arg = saveSlots[s];
						arg[1] = (new StringBuffer()).append(arg[1])
								.append("0").append(times[5]).toString();
					} else {
						String[] arg;
						arg = saveSlots[s];
						arg[1] = (new StringBuffer()).append(arg[1])
								.append(times[5]).toString();
					}
					// Map ids are 1-based: id 1 reads mapNames[0].
					saveSlots[s][2] = GameCanvas.mapNames[GameCanvas.mapId - 1];
					saveSlots[s][3] = (new StringBuffer()).append("")
							.append(count).toString();
				} catch (Exception e) {
					System.out.println((new StringBuffer()).append(
							"read error").append(e.getMessage()).toString());
				}
			}
		}
	}

	public static void saveGame(int r, PlayerCharacter[] plyr,
			MainCanvas ui, EventScreen dc, int mapId) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(outputStream);
		try {
			out.writeInt(GameCanvas.soundMenu.soundLevel[0]);
			int[] e = CodeUtils.currentDateTime();
			for (int i = 0; i < 6; ++i) {
				out.writeInt(e[i]);
			}
			out.writeInt(mapId);
			// Only entries with isPlayer are counted and written. loadGame puts them back into
			// plyr[0] onward, in the order they were written.
			int count = 0;
			for (int i = 0; i < plyr.length; ++i) {
				if (plyr[i].isPlayer) {
					count++;
				}
			}
			out.writeInt(count);
			for (int i = 0; i < plyr.length; ++i) {
				if (plyr[i].isPlayer) {
					// Twelve ints per member, in the order loadPlayer receives them.
					out.writeInt(plyr[i].level);
					out.writeInt(plyr[i].hp);
					out.writeInt(plyr[i].maxHp);
					out.writeInt(plyr[i].mp);
					out.writeInt(plyr[i].maxMp);
					out.writeInt(plyr[i].attack);
					out.writeInt(plyr[i].shield);
					out.writeInt(plyr[i].cur_ex);
					out.writeInt(plyr[i].next_ex);
					out.writeInt(plyr[i].equipped[0]);
					out.writeInt(plyr[i].equipped[1]);
					out.writeInt(plyr[i].equipped[2]);
				}
			}
			// Only the leader's money is stored.
			out.writeInt(plyr[0].money);// 队长的gold
			// For each item id, this writes the count from the first itemStock row and the first
			// clothStock row with that id. An id with no row writes nothing, so loadGame stays in
			// step only if the same rows exist when loading.
			for (int i = 0; i < ui.items.length; ++i) {
				for (int j = 0; j < ui.itemStock.length; ++j)
					if (ui.itemStock[j][0] == i) {
						out.writeInt(ui.itemStock[j][1]);
						break;
					}
				for (int j = 0; j < ui.clothStock.length; ++j)
					if (ui.clothStock[j][0] == i) {
						out.writeInt(ui.clothStock[j][1]);
						break;
					}
			}
			// loadGame reads these two ints into GameCanvas.spawnX and spawnY.
			out.writeInt(plyr[0].tileX);
			out.writeInt(plyr[0].tileY);
			// The length prefix lets loadGame size questState.
			out.writeInt(ui.questState.length);// 任务标签长度
			for (int i = 0; i < ui.questState.length; ++i) {
				out.writeInt(ui.questState[i]);
			}
			// No prefix: exactly mapNames.length counts are written, and loadGame reads the same
			// number.
			for (int i = 0; i < GameConfig.mapNames.length; i++)
				out.writeInt(dc.stepCounts[i]);
			// A null row is written as 0. Any other row is written as its length followed by its
			// values, and a length of 0 makes loadGame leave that row as it is.
			for (int i = 0; i < dc.eventStates.length; i++) {
				if (dc.eventStates[i] == null) {
					out.writeInt(0);
				}
				else {
					out.writeInt(dc.eventStates[i].length);
					for (int j = 0; j < dc.eventStates[i].length; j++) {
						out.writeInt(dc.eventStates[i][j]);
						System.out
								.println((new StringBuffer())
										.append("dc.event_state[i][j]")
										.append(i).append(" ").append(j)
										.append(" ")
										.append(dc.eventStates[i][j])
										.toString());
					}
				}
			}
			// Refreshes the summary for slot r so the slot list shows the new save without calling
			// loadSlots.
			saveSlots[r][0] = new String();
			saveSlots[r][1] = new String();
			saveSlots[r][2] = new String();
			saveSlots[r][3] = new String();
			saveSlots[r][0] = e[0] + "年" + e[1] + "月"+ e[2] + "日";
			saveSlots[r][1] = e[3] + ":";
			if (e[4] < 10) {
				String[] arg;
				arg = saveSlots[r];
				arg[1] = (new StringBuffer()).append(arg[1]).append("0")
						.append(e[4]).append(":").toString();
			} else {
				String[] arg;
				arg = saveSlots[r];
				arg[1] = (new StringBuffer()).append(arg[1]).append(e[4]).append(":")
						.toString();
			}
			if (e[5] < 10) {
				String[] arg;
				arg = saveSlots[r];
				arg[1] = (new StringBuffer()).append(arg[1]).append("0")
						.append(e[5]).toString();
			} else {
				String[] arg;
				arg = saveSlots[r];
				arg[1] = (new StringBuffer()).append(arg[1]).append(e[5])
						.toString();
			}
			saveSlots[r][2] = GameCanvas.mapNames[mapId - 1];
			saveSlots[r][3] = (new StringBuffer()).append("").append(count)
					.toString();
		} catch (Exception e1) {
			System.out.println((new StringBuffer()).append("save error ").append(e1.getMessage()).toString());
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(
					(new StringBuffer()).append(r).append("mjqySave")
							.toString(), true);
			// Adds the record on the first save and overwrites record 1 after that, so each store
			// holds one record.
			if (rs.getNumRecords() < 1)
				rs.addRecord(outputStream.toByteArray(), 0,
						outputStream.size());
			else
				rs.setRecord(1, outputStream.toByteArray(), 0,
						outputStream.size());
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// 读取
	public static void loadGame(int slots, PlayerCharacter[] plyr,
			MainCanvas ui, EventScreen dc) {

		int len = -1;
		byte[] buf = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(
					(new StringBuffer()).append(slots).append("mjqySave")
							.toString(), true);
			if (rs.getNumRecords() >= 1) {
				len = rs.getRecordSize(1);
				buf = new byte[len];
				rs.getRecord(1, buf, 0);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		if (len > 0) {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(buf);
			DataInputStream in = new DataInputStream(inputStream);
			try {
				// read
				GameCanvas.newGame = true;
				dc.initStateArrays();
				in.readInt();// 读声音
				int[] times = new int[6];
				for (int i = 0; i < 6; ++i) {
					times[i] = in.readInt();// 读时间
				}
				GameCanvas.mapId = in.readInt();// 读地图id
				int count = in.readInt();
				// Entries at or beyond the stored count are not touched.
				for (int i = 0; i < count; ++i) {
					plyr[i].loadPlayer(i, in.readInt(), in.readInt(),
							in.readInt(), in.readInt(), in.readInt(), in
									.readInt(), in.readInt(), in.readInt(), in
									.readInt(), in.readInt(), in.readInt(), in
									.readInt());
					System.out.println((new StringBuffer()).append("load player:").append(i).toString());
				}
				plyr[0].money = in.readInt();
				for (int i = 0; i < ui.items.length; ++i) {
					for (int j = 0; j < ui.itemStock.length; ++j) {
						if (ui.itemStock[j][0] == i) {
							ui.itemStock[j][1] = in.readInt();
							break;
						}
					}
					for (int j = 0; j < ui.clothStock.length; ++j) {
						if (ui.clothStock[j][0] == i) {
							ui.clothStock[j][1] = in.readInt();
							break;
						}
					}
				}
				GameCanvas.spawnX = in.readInt();
				GameCanvas.spawnY = in.readInt();
				int len2 = in.readInt();
				// questState is replaced with an array of the stored length.
				ui.questState = new int[len2];
				for (int i = 0; i < len2; ++i) {
					ui.questState[i] = -1;
					ui.questState[i] = in.readInt();
				}
				for (int i = 0; i < GameConfig.mapNames.length; i++)
					dc.stepCounts[i] = in.readInt();
				for (int i = 0; i < dc.eventStates.length; i++) {
					int len3 = in.readInt();
					// The row gets mapImageCounts[i] slots. The first len3 are filled from the
					// record and the rest stay 0.
					if (len3 > 0) {
						dc.eventStates[i] = null;
						dc.eventStates[i] = new int[GameConfig.mapImageCounts[i]];
						for (int j = 0; j < len3; j++) {
							dc.eventStates[i][j] = in.readInt();
							System.out
									.println((new StringBuffer())
											.append("dc.event_state[i][j]")
											.append(dc.eventStates[i][j])
											.toString());
						}
					}
				}

			} catch (Exception e) {
				System.out.println((new StringBuffer()).append("read error").append(e.getMessage()).toString());

			}
		}
	}
}
