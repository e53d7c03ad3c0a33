/*
 * Reads level definitions from the levels.cfg asset and builds a Scene for a chosen level.
 * loadLevels parses each line into Level objects that hold shelves, rotating targets and object
 * positions. createScene loads them on first use and wraps the level index. It then adds a fixed
 * cannon, arrow and camera, turns each shelf and target into a scene holder, and places toys and
 * bombs relative to those holders. One eagerly created instance holds the level list and a
 * clock-seeded Random, and all callers share them.
 */
package com.zalbenor.hittarget.item;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalbenor.hittarget.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

public class BlockSceneCreater {
	
	/**
	 * Created when the class loads. The private constructor leaves getInstance as the only way to
	 * reach it from outside the class.
	 */
	private static BlockSceneCreater instance = new BlockSceneCreater();
	
	private BlockSceneCreater() {
		
	}
	
	public static BlockSceneCreater getInstance() {
		return instance;
	}

	/**
	 * Filled by loadLevels in file order, so index 0 holds the level named 1.
	 */
	private Vector<Level> levels = new Vector<Level>();
	
	/**
	 * Seeded from the clock, so random model picks vary between runs.
	 */
	private Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Returns a new Scene on each call. The parsed level data is reused, but holders, blocks and
	 * bombs are new objects. Levels load only while the list is empty, so after the first call the
	 * asset is read again only through a direct loadLevels call.
	 */
	public Scene createScene(Context ctx, int levelIndex) {
		if (levels.size() == 0) {
			try {
				loadLevels(ctx);
			} catch (IOException e) {
				
			}
		}
		// Wraps past the end: with 5 levels, index 7 selects index 2, the level named 3.
		levelIndex %= levels.size();
		
		if (levels.size() > levelIndex) {
			Level level = levels.get(levelIndex);
			Scene scene = new Scene(200.0f, 200.0f, 1.5f);
			RotatableItem cannon = new RotatableItem(100.2f, 1.875f, -1.7f, 90);
			Block arrowPoint = new Block(99.982f, 1.5f, 1.0f, 0.0f, 90.0f);
			Tile camera = new Tile(100.0f, 1.5f, 1.0f, 0.0f, 0.0f);

			// Only the shot limit, holders and objects come from the level. The cannon, arrow and
			// camera are the same for every level.
			scene.setMaxShots(level.getMaxShots());
			scene.setRotatable(cannon);
			scene.setArrow(arrowPoint);
			scene.setCamera(camera);

			// Holders are built before any position is placed, because ring positions take their
			// owner from the pivot stored on the Target in this loop.
			for (SceneItem item : level.getItems()) {
				if (item instanceof Shelf) {
					Shelf shelf = (Shelf) item;
					// Level-file x values are offsets from 100, the x near which the cannon,
					// arrow and camera sit. For example, a shelf at x -2 lands at 98.
					float px = 100.0f + shelf.getX();
					float py = shelf.getY();
					float pz = shelf.getZ();
					float w = shelf.getWidth();
					float d = shelf.getDepth();
					float h = shelf.getHeight();
					int n = shelf.getRowCount();
					int m = shelf.getSlotCount();
					ItemPoint shelfPoint = new ItemPoint(px, py, pz, w, d, h, n, m);
					scene.addHolder(shelfPoint);
				} else {
					Target target = (Target) item;
					float px = 100.0f + target.getCenterX();
					float py = target.getCenterY();
					float pz = target.getCenterZ();
					float dy = target.getOffsetY();
					float r = target.getRadius();
					int n = target.getItemCount();
					ItemBox pivot = new ItemBox(px, py, pz, dy, r, n);
					// Stored on the level's Target so the position loop can give the same pivot to
					// items on this ring. Another createScene call overwrites it with the new
					// scene's pivot.
					target.setPivot(pivot);
					pivot.setTurnSpeed(target.getTurnSpeed());
					scene.addHolder(pivot);
				}
			}

			float slotWidth = 0.0f;
			float rowHeight = 0.0f;
			double stepAngle = 0.0;
			int size = models.length;
			// this first draw is always replaced inside the loop
			int index = random.nextInt(size);
			// slotWidth, rowHeight and stepAngle are recomputed from each position's own holder.
			// Ground positions ignore them.
			for (ObjectPosition pos : level.getPositions()) {
				SceneItem holder = pos.getHolder();
				if (holder != null && holder instanceof Shelf) {
					Shelf shelf = (Shelf) holder;
					// For example, width 4 with 4 slots gives slotWidth = 1.
					slotWidth = shelf.getWidth() / shelf.getSlotCount();
					// Likewise, depth 3 with 3 rows gives rowHeight 1.
					rowHeight = shelf.getDepth() / shelf.getRowCount();
				} else if (holder != null && holder instanceof Target) {
					Target target = (Target) holder;
					// The angle between neighbouring ring items. For example, 6 items give π/3,
					// about 1.047 rad.
					stepAngle = (Math.PI * 2) / target.getItemCount();
				}

				// A non-negative file index picks a fixed model, wrapped by the model count: with
				// 12 models, index 13 gives index 1. A negative index picks at random.
				if (pos.getIndex() >= 0) {
					index = pos.getIndex() % size;
				} else {
					index = random.nextInt(size);
				}
				
				// Only toys use the chosen model. Bombs take bombModel, although an index is still
				// drawn for them.
				ModelInfo info = models[index];
				switch (pos.getPositionType()) {				
				case ON_GROUND:
					switch (pos.getObjectType()){
					case TYPE_TOY:
						// Ground coordinates come straight from the file, with x offset by 100
						// like the holders.
						float px = 100.0f + pos.getX();
						float py = pos.getY();
						float pz = pos.getZ();
						BlockTarget b = new BlockTarget(px, py, pz, info.path, info.rotation);
						b.setType(info.resId);
						scene.addBlock(b);
						break;
					case TYPE_BOMB:
						px = 100.0f + pos.getX();
						py = pos.getY();
						pz = pos.getZ();
						Bomb bomb = new Bomb(px, py, pz, bombModel.path, bombModel.rotation);
						scene.addBomb(bomb);
						break;
					}
					break;
				case ON_SHELF:
					Shelf shelf = (Shelf) holder;
					switch (pos.getObjectType()){
					case TYPE_TOY:
						// Slots are centred on the shelf x: with 4 slots of width 1, slot 0 lands
						// 1.5 left of it and slot 3 lands 1.5 right of it.
						float px = 100.0f + shelf.getX()
								+ (pos.getSlot() - shelf.getSlotCount() / 2.0f) * slotWidth
								+ slotWidth / 2.0f;
						// The row index times rowHeight raises the item. With depth 3 and 3 rows,
						// row 2 sits 2 above the shelf y.
						float py = shelf.getY() + pos.getShelfIndex() * rowHeight;
						float pz = shelf.getZ();
						BlockTarget b = new BlockTarget(px, py, pz, info.path, info.rotation);
						b.setType(info.resId);
						scene.addBlock(b);
						break;
					case TYPE_BOMB:
						px = 100.0f + shelf.getX()
								+ (pos.getSlot() - shelf.getSlotCount() / 2.0f) * slotWidth
								+ slotWidth / 2.0f;
						py = shelf.getY() + pos.getShelfIndex() * rowHeight;
						pz = shelf.getZ();
						Bomb bomb = new Bomb(px, py, pz, bombModel.path, bombModel.rotation);
						scene.addBomb(bomb);
						break;
					}
					break;
				
				case ON_TARGET:
					// Sine drives x and cosine drives y, so step 0 sits straight above the centre
					// (raised by offsetY), and small steps move toward +x. With radius 2 and 4
					// items, step 1 lands at centre x + 2 and centre y + offsetY.
					Target ring = (Target) holder;
					switch (pos.getObjectType()){
					case TYPE_TOY:
						float px = 100.0f + ring.getCenterX()
						+ ring.getRadius() * (float) Math.sin(pos.getAngle() * stepAngle);
						float py = ring.getCenterY() + ring.getOffsetY()
						+ ring.getRadius() * (float) Math.cos(pos.getAngle() * stepAngle);
						float pz = ring.getCenterZ();
						BlockTarget b = new BlockTarget(px, py, pz, info.path, info.rotation);
						b.setOwner(ring.getPivot());
						// The ring angle is stored in radians, as the step count times stepAngle.
						b.setRingAngle((float) (pos.getAngle() * stepAngle));
						b.setType(info.resId);
						scene.addBlock(b);
						break;
					case TYPE_BOMB:
						px = 100.0f + ring.getCenterX()
						+ ring.getRadius() * (float) Math.sin(pos.getAngle() * stepAngle);
						py = ring.getCenterY() + ring.getOffsetY()
						+ ring.getRadius() * (float) Math.cos(pos.getAngle() * stepAngle);
						pz = ring.getCenterZ();
						Bomb bomb = new Bomb(px, py, pz, bombModel.path, bombModel.rotation);
						bomb.setOwner(ring.getPivot());
						bomb.setRingAngle((float) (pos.getAngle() * stepAngle));
						scene.addBomb(bomb);
						break;
					}
					break;
				}
			}

			return scene;
		} else
			return null;
	}
	
	/**
	 * Returns the list the creator itself uses, so changes made through it affect later
	 * createScene calls.
	 */
	public Vector<Level> getLevels() {
		return levels;
	}

	/**
	 * Clears the level list and refills it line by line. A malformed number or a missing field
	 * throws, and the levels read before that point stay in the list.
	 */
	public void loadLevels(Context ctx) throws IOException {
		AssetManager am = ctx.getAssets();
		InputStream isx = am.open("levels.cfg");
		InputStreamReader isr = new InputStreamReader(isx);
		BufferedReader br = new BufferedReader(isr);
		
		levels.clear();
		Level currentLevel = null;
		// Every b or o line attaches to the most recent shelf or target line read. A new level
		// line does not reset it.
		SceneItem holder = null;
		int levelIndex = 0;
		String line = null;
		// each line is a keyword followed by space separated, slash delimited values
		while ((line = br.readLine()) != null) {
			// Blank lines and lines that start with # are skipped.
			if (line.isEmpty() || line.charAt(0) == '#')
				continue;

			// Splits on runs of spaces only, so a tab stays inside a token.
			String[] t = line.split("[ ]+");
			String cmd = t[0].trim();
			// Keywords without a case fall through the switch and are ignored. Shelf, target, b
			// and o lines that come before the first level line are skipped.
			switch (cmd) {
			// Format: level <maxShots>.
			case "level":
				currentLevel = new Level();
				levelIndex += 1;
				// Names are the 1-based count of level lines read so far.
				currentLevel.setName(Integer.toString(levelIndex));

				currentLevel.setMaxShots(Integer.parseInt(t[1]));

				levels.add(currentLevel);
				break;

			// Format: shelf x/y/z width/depth/height slotCount/rowCount.
			case "shelf":
				if (currentLevel == null)
					continue;

				Shelf shelf = new Shelf();

				currentLevel.addItem(shelf);
				holder = shelf;

				String[] s = t[1].split("/");
				shelf.setX(Float.parseFloat(s[0]));
				shelf.setY(Float.parseFloat(s[1]));
				shelf.setZ(Float.parseFloat(s[2]));

				s = t[2].split("/");
				shelf.setWidth(Float.parseFloat(s[0]));
				shelf.setDepth(Float.parseFloat(s[1]));
				shelf.setHeight(Float.parseFloat(s[2]));

				s = t[3].split("/");
				shelf.setSlotCount(Integer.parseInt(s[0]));
				shelf.setRowCount(Integer.parseInt(s[1]));
				break;
				
			case "target":
				if (currentLevel == null)
					continue;

				Target target = new Target();

				currentLevel.addItem(target);
				holder = target;

				// Format: target cx/cy/cz offsetY/radius/turnSpeed itemCount.
				s = t[1].split("/");
				target.setCenterX(Float.parseFloat(s[0]));
				target.setCenterY(Float.parseFloat(s[1]));
				target.setCenterZ(Float.parseFloat(s[2]));

				s = t[2].split("/");
				target.setOffsetY(Float.parseFloat(s[0]));
				target.setRadius(Float.parseFloat(s[1]));
				target.setTurnSpeed(Float.parseFloat(s[2]));

				int n = Integer.parseInt(t[3]);
				target.setItemCount(n);
				break;
				
			// Format: b modelIndex type values, which makes a bomb. Type s takes row/slot, g takes
			// x/y/z and r takes a ring step. The values token is split before the type is checked,
			// so each line needs all four tokens.
			case "b":
				if (currentLevel == null)
					continue;
				
				ObjectPosition b = new ObjectPosition();
				b.setObjectType(ObjectPosition.ObjectType.TYPE_BOMB);
				b.setHolder(holder);
				b.setIndex(Integer.parseInt(t[1]));
				
				s = t[3].split("/");

				switch (t[2]) {
				case "s":
					b.setPositionType(ObjectPosition.PositionType.ON_SHELF);
					b.setShelfIndex(Integer.parseInt(s[0]));
					b.setSlot(Integer.parseInt(s[1]));
					break;

				case "g":
				// Any type other than s or r, g included, is read as a ground position.
				default:
					b.setPositionType(ObjectPosition.PositionType.ON_GROUND);
					b.setX(Float.parseFloat(s[0]));
					b.setY(Float.parseFloat(s[1]));
					b.setZ(Float.parseFloat(s[2]));
					break;

				case "r":
					b.setPositionType(ObjectPosition.PositionType.ON_TARGET);

					b.setAngle(Integer.parseInt(s[0]));
					break;
				}
				
				currentLevel.getPositions().add(b);
				break;
				
			// An o line uses the same format as a b line but makes a toy, whose index selects the
			// model in createScene.
			case "o":
				if (currentLevel == null)
					continue;
				
				ObjectPosition o = new ObjectPosition();
				o.setObjectType(ObjectPosition.ObjectType.TYPE_TOY);
				o.setHolder(holder);
				o.setIndex(Integer.parseInt(t[1]));
				
				s = t[3].split("/");

				switch (t[2]) {
				case "s":
					o.setPositionType(ObjectPosition.PositionType.ON_SHELF);
					o.setShelfIndex(Integer.parseInt(s[0]));
					o.setSlot(Integer.parseInt(s[1]));
					break;

				case "g":
				default:
					o.setPositionType(ObjectPosition.PositionType.ON_GROUND);
					o.setX(Float.parseFloat(s[0]));
					o.setY(Float.parseFloat(s[1]));
					o.setZ(Float.parseFloat(s[2]));
					break;

				case "r":
					o.setPositionType(ObjectPosition.PositionType.ON_TARGET);

					o.setAngle(Integer.parseInt(s[0]));
					break;
				}
				
				currentLevel.getPositions().add(o);
				break;
			}
		}
		br.close();
		
		isr.close();
		
		isx.close();
	}
	
	/**
	 * Returns -1 while no levels are loaded.
	 */
	public int getMaxLevelIndex() {
		return levels.size() - 1;
	}
	
	/**
	 * Parsed shelf geometry. x is an offset from the scene x of 100. slotCount splits width and
	 * rowCount splits depth into the grid that shelf positions index.
	 */
	public static class Shelf implements SceneItem {
		
		public float x;
		public float y;
		public float z;
		
		public float width;
		public float depth;
		public float height;
		
		public int slotCount;
		public int rowCount;
		
		public int getSlotCount() {
			return slotCount;
		}
		public void setDepth(float depth) {
			this.depth = depth;
		}
		public void setHeight(float height) {
			this.height = height;
		}
		public void setRowCount(int rowCount) {
			this.rowCount = rowCount;
		}
		public int getRowCount() {
			return rowCount;
		}
		public void setWidth(float width) {
			this.width = width;
		}
		public float getHeight() {
			return height;
		}
		public void setX(float x) {
			this.x = x;
		}
		public float getWidth() {
			return width;
		}
		public void setY(float y) {
			this.y = y;
		}
		public float getX() {
			return x;
		}
		public void setZ(float z) {
			this.z = z;
		}
		public float getY() {
			return y;
		}
		public float getZ() {
			return z;
		}
		public void setSlotCount(int slotCount) {
			this.slotCount = slotCount;
		}
		public float getDepth() {
			return depth;
		}
	}

	/**
	 * Parsed ring: its centre, a vertical offset added to the centre y, a radius, a turn speed
	 * passed on to its ItemBox pivot, and the number of evenly spaced steps around it. createScene
	 * sets pivot.
	 */
	public static class Target implements SceneItem {
		
		public float centerX;
		public float centerY;
		public float centerZ;
		public float offsetY;
		public float radius;
		public float turnSpeed;
		public int itemCount;
		public ItemBox pivot;
		
		public float getTurnSpeed() {
			return turnSpeed;
		}
		public void setTurnSpeed(float turnSpeed) {
			this.turnSpeed = turnSpeed;
		}
		public void setItemCount(int itemCount) {
			this.itemCount = itemCount;
		}
		public void setPivot(ItemBox pivot) {
			this.pivot = pivot;
		}
		public ItemBox getPivot() {
			return pivot;
		}
		public void setOffsetY(float offsetY) {
			this.offsetY = offsetY;
		}
		public float getOffsetY() {
			return offsetY;
		}
		public void setRadius(float radius) {
			this.radius = radius;
		}
		public int getItemCount() {
			return itemCount;
		}
		public void setCenterX(float centerX) {
			this.centerX = centerX;
		}
		public float getRadius() {
			return radius;
		}
		public void setCenterY(float centerY) {
			this.centerY = centerY;
		}
		public float getCenterX() {
			return centerX;
		}
		public void setCenterZ(float centerZ) {
			this.centerZ = centerZ;
		}
		public float getCenterY() {
			return centerY;
		}
		public float getCenterZ() {
			return centerZ;
		}
	}

	/**
	 * A common type for Shelf and Target, so that one list can hold both and a position can refer
	 * to either. It has no members.
	 */
	public static interface SceneItem {
	}

	/**
	 * One level's data: the shot limit, plus holders and positions in file order. loadLevels sets
	 * the name.
	 */
	public static class Level {
		
		private String name;
		private int maxShots;
		private Vector<SceneItem> items = new Vector<SceneItem>();
		private Vector<ObjectPosition> positions = new Vector<ObjectPosition>();
		
		public int getMaxShots() {
			return maxShots;
		}
		public void setMaxShots(int maxShots) {
			this.maxShots = maxShots;
		}
		public void addItem(SceneItem item) {
			items.add(item);
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public Vector<ObjectPosition> getPositions() {
			return positions;
		}
		public Vector<SceneItem> getItems() {
			return items;
		}
		
	}

	/**
	 * Where one toy or bomb goes. Which fields count depends on positionType: x/y/z for ground,
	 * shelfIndex and slot for a shelf, angle for a ring. objectType defaults to a toy.
	 */
	public static class ObjectPosition {

		public static enum ObjectType {
			TYPE_TOY, TYPE_BOMB
		}
		
		public static enum PositionType {
			ON_GROUND, ON_SHELF, ON_TARGET
		}

		/**
		 * A ring step count that createScene multiplies by the ring's step angle; it is not in
		 * degrees.
		 */
		private int angle;
		
		private float x;
		private float y;
		private float z;
		
		private int shelfIndex;
		private int slot;

		/**
		 * The model choice. A negative value means a random pick.
		 */
		private int index;
		private PositionType positionType;
		private SceneItem holder;
		private ObjectType objectType = ObjectType.TYPE_TOY;
		
		public int getAngle() {
			return angle;
		}
		public void setX(float x) {
			this.x = x;
		}
		public void setAngle(int angle) {
			this.angle = angle;
		}
		public void setObjectType(ObjectType objectType) {
			this.objectType = objectType;
		}
		public void setPositionType(PositionType positionType) {
			this.positionType = positionType;
		}
		public void setHolder(SceneItem holder) {
			this.holder = holder;
		}
		public SceneItem getHolder() {
			return holder;
		}
		public void setY(float y) {
			this.y = y;
		}
		public void setSlot(int slot) {
			this.slot = slot;
		}
		public int getSlot() {
			return slot;
		}
		public void setZ(float z) {
			this.z = z;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public int getIndex() {
			return index;
		}
		public void setShelfIndex(int shelfIndex) {
			this.shelfIndex = shelfIndex;
		}
		public ObjectType getObjectType() {
			return objectType;
		}
		public PositionType getPositionType() {
			return positionType;
		}
		public int getShelfIndex() {
			return shelfIndex;
		}
		public float getX() {
			return x;
		}
		public float getY() {
			return y;
		}
		public float getZ() {
			return z;
		}
	}
	
	/**
	 * path and rotation go to the BlockTarget or Bomb constructor, and resId becomes a toy's type.
	 */
	protected static class ModelInfo {
		
		public String path;
		public float rotation;
		public int resId;
		
		public ModelInfo(String path, float rotation, int resId) {
			super();
			this.path = path;
			this.rotation = rotation;
			this.resId = resId;
		}
		
	}
	
	private ModelInfo bombModel = new ModelInfo("assets/bomb/file.obj", 180.0f, R.drawable.bomb);
	
	/**
	 * The toy models. Its length is the count that file indices wrap by and that random picks draw
	 * from.
	 */
	private ModelInfo[] models = {
			new ModelInfo("assets/bear/file.obj", 180.0f, R.drawable.bear),
			new ModelInfo("assets/bird/file.obj", -90.0f, R.drawable.bird),
			new ModelInfo("assets/cat/file.obj", 180.0f, R.drawable.cat),
			new ModelInfo("assets/dog/file.obj", 180.0f, R.drawable.dog),
			new ModelInfo("assets/donkey/file.obj", 180.0f, R.drawable.donkey),
			new ModelInfo("assets/duck/file.obj", 180.0f, R.drawable.duck),
			new ModelInfo("assets/horse/file.obj", 180.0f, R.drawable.horse),
			new ModelInfo("assets/lion/file.obj", 180.0f, R.drawable.lion),
			new ModelInfo("assets/octopus/file.obj", 180.0f, R.drawable.octopus),
			new ModelInfo("assets/panda/file.obj", 180.0f, R.drawable.panda),
			new ModelInfo("assets/squirrel/file.obj", 180.0f, R.drawable.squirrel),
			new ModelInfo("assets/turtle/file.obj", 180.0f, R.drawable.turtle),
	};
}
