/**
 * Builds per-map display data: when person is set it reads a tile animation list, then turns each
 * item's selected table row into either a plain event number or an animated sprite. Both passes
 * look the row up through rowSelection at stageIndex; the first only counts sprites, so the second
 * can fill an exactly sized events array and store k + 1000 in eventIndex to point at sprite k.
 */
public class MapData {

	public TileAnimation[] images;

	public AnimatedSprite[] events;
	public int[] eventIndex;

	public MapData(String path, EntityHolder entityholder, boolean person)
	{
		if (person) {
			loadMapFile(path);
		}

		if (entityholder.itemTable == null) {
			return;
		}

		// Items whose selected row is -1 or lower are skipped by both passes and keep eventIndex
		// 0.
		this.eventIndex = new int[entityholder.itemTable.length];
		int curIndex = 0;

		for (int i = 0; i < entityholder.itemTable.length; i++) {
			if (entityholder.rowSelection[entityholder.stageIndex][i] <= -1)
				continue;
			if (entityholder.itemTable[i][entityholder.rowSelection[entityholder.stageIndex][i]][1] > 1000) {
				curIndex++;
			}
			else {
				this.eventIndex[i] = entityholder.itemTable[i][entityholder.rowSelection[entityholder.stageIndex][i]][1];
			}
		}

		this.events = null;
		this.events = new AnimatedSprite[curIndex];
		int k = 0;
		for (int i = 0; i < entityholder.itemTable.length; i++) {
			if (entityholder.rowSelection[entityholder.stageIndex][i] <= -1)
				continue;
			// Values above 1000 refer to animated event sprites
			if (entityholder.itemTable[i][entityholder.rowSelection[entityholder.stageIndex][i]][1] > 1000) {
				this.events[k] = new AnimatedSprite();

				ScriptReader temp = new ScriptReader();
				temp.setText(entityholder.eventTexts[i][0]);
				// A negative leading number means the text after the comma is the frame timeout;
				// otherwise the timeout stays 8 and the sprite cannot be interacted with.
				int tempNum = temp.readIntUntil(",", true);

				int timeout = 8;
				if (tempNum < 0) {
					timeout = temp.readRestInt();
				}
				if (timeout == 0) timeout = 8;

				// The sprite id is the value minus 1001, so 1003 gives 2; x is the cell's column
				// times 16, and odd columns sit 8 pixels lower.
				this.events[k].configure(entityholder.itemTable[i][entityholder.rowSelection[entityholder.stageIndex][i]][1] - 1001, entityholder.cellIndices[i] % MapRenderer.mapCols * 16, entityholder.cellIndices[i] / MapRenderer.mapCols * 16 + entityholder.cellIndices[i] % MapRenderer.mapCols % 2 * 8, timeout, 0);

				if (tempNum > -1) {
					this.events[k].canInteract = false;
				}
				this.eventIndex[i] = (k + 1000);
				k++;
				temp = null;
			}
			else {
				this.eventIndex[i] = entityholder.itemTable[i][entityholder.rowSelection[entityholder.stageIndex][i]][1];
			}
		}
	}

	public void loadMapFile(String path)
	{
		try {
			ScriptReader scriptreader = new ScriptReader();
			scriptreader.reset();
			scriptreader.loadResource(path + "/DM.txt");
			// A count comes first, then one line per animation; any exception is only printed, so
			// images may stay null or be partly filled.
			int num = scriptreader.readInt();
			System.out.println("image num=" + num);
			this.images = new TileAnimation[num];
			for (int i = 0; i < num; i++) {
				this.images[i] = new TileAnimation(scriptreader.readLine());
			}
			scriptreader = null;
		} catch (Exception e) {
			System.out.println("read map:");
			e.printStackTrace();
		}
   }
}
