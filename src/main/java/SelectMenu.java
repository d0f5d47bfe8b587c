/**
 * Shows a row of up to four item icons around a cursor, each unlocked by a Stage threshold, and
 * moves a highlight across them by keys or at random. Callers drive it through states: enter
 * builds the row and slides it out (1), choose starts browsing (2), cancel collapses to the
 * highlighted icon (3), and confirm gathers every icon to the centre before returning to 0. Each
 * state does its setup on the tick its timer reads 0. getSelected turns the highlighted slot back
 * into an item id.
 */
final class SelectMenu extends GameScreen
{
	/**
	 * Source rectangles indexed by item id 0 to 3, the values buildItems stores in items.
	 */
	private static final Frame[] ITEM_RECTS = { new Frame(20, 0, 20, 20), new Frame(40, 0, 20, 20), new Frame(120, 0, 20, 20), new Frame(140, 0, 20, 20) };

	private Stage scene;
	private Sprite[] sprites;
	private Point cursor;
	private int timer;
	private int count;
	private int[] items;
	private int selected;
	/**
	 * Item id left out of the row, or -1 to leave none out.
	 */
	private int choice;
	private int frame;
	private int mode;

	public SelectMenu(int mode)
	{
		this.mode = mode;
	}

	public final boolean init()
	{
		setSoundId(1664);

		cursor = new Point();
		items = new int[4];
		count = 0;
		frame = 0;
		choice = -1;

		// Slots 0 to 3 hold item icons and slots 4 and 5 the two arrow markers, so buildItems only
		// touches the first four.
		sprites = new Sprite[6];

		Engine.allocate(sprites);

		sprites[4].setImage(163, 0, new Frame(13, 0, 12, 15));
		sprites[4].setPriority(8192);
		sprites[4].setVisible(false);

		sprites[5].setImage(163, 0, new Frame(25, 0, 12, 15));
		sprites[5].setPriority(8192);
		sprites[5].setVisible(false);

		return true;
	}

	public final void dispose()
	{
		Engine.release(sprites);

		sprites = null;
		items = null;
		cursor = null;
	}

	public final void update()
	{
		timer = getTimer();

		switch (getState())
		{
			case 1:
				if (timer == 0)
				{
					// Centres the row on cursor.x with 20-pixel spacing: for count 3 and cursor.x
					// 120, x is 100 and the icons land at 100, 120 and 140.
					int x = cursor.x - (10 * (count - 1));
					int y = cursor.y;

					for (int i = 0; i < count; ++i)
					{
						sprites[i].moveTo(x + (i * 20), y, 4, 2);
						sprites[i].setVisible(true);
					}

					sprites[4].setVisible(false);
					sprites[5].setVisible(false);
				}
				break;

			case 2:
				int previous = selected;
				int x = cursor.x - (10 * (count - 1));
				int y = cursor.y;
				boolean changed = false;

				if (timer == 0)
				{
					for (int i = 0; i < count; ++i)
					{
						sprites[i].setPosition(x + (i * 20), y);
						sprites[i].setVisible(true);
					}

					changed = true;
				}
				else if (mode == 0)
				{
					if (Engine.isKeyPressed(262144))
					{
						++selected;

						changed = true;
					}

					if (Engine.isKeyPressed(65536))
					{
						--selected;

						changed = true;
					}
				}
				else if (mode == 1)
				{
					if (timer % 4 == 0)
					{
						// Mode 1 only ever steps forward, adding one when random() % 100 exceeds
						// 50, tested every fourth tick and wrapping to slot 0 past the end.
						selected += (Engine.random() % 100 > 50 ? 1 : 0);

						if (selected < 0)
						{
							selected = count - 1;
						}

						if (selected >= count)
						{
							selected = 0;
						}
					}

					if (previous != selected)
					{
						changed = true;
					}
				}

				if (changed)
				{
					// Keys in mode 0 can push selected to -1 or to count, so it wraps here:
					// stepping back from slot 0 with three icons gives slot 2.
					if (selected < 0)
					{
						selected = count - 1;
					}

					if (selected >= count)
					{
						selected = 0;
					}

					for (int i = 0; i < count; ++i)
					{
						// The highlighted icon is drawn at scale 512 against 256 for the rest, and
						// its depth is one lower so it sorts apart from them.
						int scale = i == selected ? 512 : 256;

						sprites[i].setScale(scale, scale);
						sprites[i].moveTo(x + (i * 20), y, 2, 2);
						sprites[i].setPriority(8192 - (i == selected ? 1 : 0));
					}
				}

				// The angle steps 0, 18, ... 90 over six frames; the sine is multiplied by 8 and
				// shifted right by 8, pushing the arrows outward in a pulse.
				int offset = Engine.sin(frame % 6 * 18) << 3 >> 8;

				sprites[4].setPosition(cursor.x - (count * 10) - offset - 20, cursor.y);
				sprites[4].setVisible(true);
				sprites[5].setPosition(cursor.x + (count * 10) + offset + 20, cursor.y);
				sprites[5].setVisible(true);

				++frame;
				break;

			case 3:
				if (timer == 0)
				{
					for (int i = 0; i < count; ++i)
					{
						if (i != selected)
						{
							sprites[i].setVisible(false);
						}
					}

					sprites[selected].moveTo(cursor.x, cursor.y, 4, 2);
					sprites[4].setVisible(false);
					sprites[5].setVisible(false);
				}
				break;

			case 4:
				if (timer == 0)
				{
					for (int i = 0; i < count; ++i)
					{
						sprites[i].moveTo(120, 120, 3, 1);
					}
				}
				else if (timer == 3)
				{
					for (int i = 0; i < 6; ++i)
					{
						sprites[i].setVisible(false);
					}

					setState(0);
				}
				break;
		}
	}

	public final void enter(Stage scene)
	{
		this.scene = scene;
		choice = -1;

		buildItems();
		setState(1);
	}

	public final void clearChoice()
	{
		choose(-1);
	}

	public final void choose(int item)
	{
		choice = item;
		// Reset to slot 0 because rebuilding can shrink the row and leave an old index out of
		// range.
		selected = 0;

		buildItems();
		setState(2);
	}

	public final void confirm()
	{
		setState(4);
	}

	public final void cancel()
	{
		setState(3);
	}

	public final void setCursor(int x, int y)
	{
		cursor.x = x;
		cursor.y = y;
	}

	private void buildItems()
	{
		count = 0;

		// Items are appended in id order, so slots close up: if only items 1 and 3 qualify, they
		// fill slots 0 and 1.
		if (scene.getScore() >= 20 && choice != 0)
		{
			items[count++] = 0;
		}

		if (scene.counters[41] >= 30 && choice != 1)
		{
			items[count++] = 1;
		}

		if (scene.getCount(0) >= 2 && choice != 2)
		{
			items[count++] = 2;
		}

		if (scene.getCount(1) >= 2 && choice != 3)
		{
			items[count++] = 3;
		}

		for (int i = 0; i < count; ++i)
		{
			sprites[i].setImage(4, 0, ITEM_RECTS[items[i]]);
			sprites[i].setPosition(120, 120);
			sprites[i].setVisible(false);
			sprites[i].setScale(256, 256);
			sprites[i].setPriority(8192);
		}

		// Unused icon slots get image index -1 and stay hidden, so icons left from a longer row
		// never show.
		for (int i = count; i < 4; ++i)
		{
			sprites[i].setImage(-1);
			sprites[i].setVisible(false);
		}
	}

	public final int getSelected()
	{
		return items[selected];
	}
}
