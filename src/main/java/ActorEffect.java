/**
 * Plays one short animation at a time on a pool of four sprites, picked by an effect number and a
 * variant. trigger stores both with an optional delay and enters state 1; each update counts the
 * delay down, then runs the chosen effect from the tick counter and does its setup on frame 0.
 * Many values carry eight fractional bits and are shifted right by 8 before use. Some effects call
 * finish to reset the sprites and return to state 0, some restart their own cycle with
 * setTimer(0), and the rest keep running until finish is called.
 */
final class ActorEffect extends GameScreen
{
	/**
	 * Rectangles grouped by effect, each effect adding variant to its own base index: effect 1
	 * uses 3, effect 3 uses 6, effect 5 uses 9, effect 6 uses 12, effects 8 and 9 use 15, effect
	 * 12 uses 18 and effect 16 uses 21.
	 */
	private static Frame[] FRAME_RECTS =
	{
		new Frame(24, 16, 10, 10), new Frame(24, 0, 20, 16), new Frame(0, 0, 24, 26), new Frame(88, 0, 30, 18), new Frame(48, 0, 40, 24),
		new Frame(0, 0, 48, 32), new Frame(24, 16, 10, 10), new Frame(24, 0, 20, 16), new Frame(0, 0, 24, 26), new Frame(41, 0, 41, 40),
		new Frame(0, 0, 41, 54), new Frame(0, 0, 240, 97), new Frame(30, 0, 15, 15), new Frame(15, 0, 15, 15), new Frame(0, 0, 15, 15),
		new Frame(10, 0, 5, 12), new Frame(10, 0, 5, 12), new Frame(0, 0, 10, 22), new Frame(66, 39, 8, 8), new Frame(47, 0, 27, 27),
		new Frame(0, 0, 47, 47), new Frame(0, 0, 40, 33), new Frame(40, 0, 20, 14), new Frame(40, 14, 22, 12), new Frame(60, 0, 16, 14), new Frame(62, 14, 24, 18)
	};
	/**
	 * Indexed directly by variant in effect 18, which therefore takes variants 0 to 27.
	 */
	private static int[] EFFECT_18_IMAGES =
	{
		0xAE, 0xA6, 0xA8, 0xA5, 0xA2, 0xAA, 0xA7, 0xA4, 0xAF, 0xA3, 0xAF, 0xAF, 0xA9, 0xAF, 0xAF, 0xAF, 0xAB, 0xAB, 0xAB, 0xAB, 0xAC, 0xAC, 0xAC, 0xAC,
		0xAD, 0xAD, 0xAD, 0xAD
	};
	/**
	 * SCALE_STEPS and SPEEDS serve effect 3 and EFFECT_5_IMAGES serves effect 5, all indexed by
	 * variant, which limits those effects to variants 0 to 2.
	 */
	private static final int[] SCALE_STEPS =
	{
		768, 640, 512
	};
	private static final int[] SPEEDS =
	{
		20, 30, 40
	};
	private static final int[] EFFECT_5_IMAGES =
	{
		9, 9, 8
	};

	private Sprite[] sprites;
	private Point origin;
	private Point position;
	private Point velocity;
	private int effect;
	private int frame;
	private int delay;
	private int variant;
	private int priority;
	/**
	 * Per-effect scratch values (random speeds, heights, durations or a toggle bit), set on frame
	 * 0.
	 */
	private int[] xs;
	private int[] ys;
	private int digitCount;

	public final boolean init()
	{
		setSoundId(1792);

		origin = new Point(0, 0);
		position = new Point(0, 0);
		velocity = new Point(0, 0);
		xs = new int[4];
		ys = new int[4];
		sprites = new Sprite[4];

		Engine.allocate(sprites);

		return true;
	}

	public final void dispose()
	{
		Engine.release(sprites);

		sprites = null;
	}

	public final void update()
	{
		frame = getTimer();

		if (getState() == 1)
		{
			// When the delay reaches zero, the timer and frame return to 0 and the effect begins
			// on that same tick; while delay is positive, no effect step runs.
			if (delay > 0 && --delay == 0)
			{
				setTimer(0);

				frame = 0;
			}

			if (delay == 0)
			{
				switch (effect)
				{
					case 1:
						if (frame == 0)
						{
							sprites[0].setImage(148, 8, FRAME_RECTS[3 + variant]);
							sprites[0].addFlags(1073741824);
							sprites[0].attachTo(origin);
							sprites[0].setPriority(priority);
							sprites[0].setVisible(true);

							// Starts 32 pixels above the origin, falling at 1536/256 = 6 pixels
							// per tick and gaining 416 of speed each tick.
							position.x = origin.x << 8;
							position.y = origin.y - 32 << 8;
							velocity.x = 0;
							velocity.y = 1536;
						}

						// Effect 1 never calls finish: after frame 60 the sprite stays put and the
						// state remains 1.
						if (frame < 60)
						{
							velocity.y += 416;
							position.y += velocity.y;

							// bounce on the ground with damping
							if (position.y > origin.y << 8)
							{
								position.y = origin.y << 8;
								// Reverses the speed and keeps 224/256 of it: hitting the ground
								// at 2048 rebounds at -1792.
								velocity.y = 224 * -velocity.y >> 8;
							}

							sprites[0].setPosition(position.x >> 8, position.y >> 8);
						}
						break;

					case 2:
						if (frame == 0)
						{
							layoutDigits();

							position.x = origin.x << 8;
							position.y = origin.y << 8;
						}

						if (frame < 15)
						{
							// The digits rise by 30 times the sine as the angle steps from 0 to 84
							// over frames 0 to 14; position.y keeps its eight fractional bits.
							position.y = (origin.y << 8) - (30 * Engine.sin(frame * 6));

							for (int i = 0; i < digitCount; ++i)
							{
								Point pos = sprites[i].getPosition();

								sprites[i].setPosition(pos.x, position.y >> 8);
								sprites[i].addFlags(1073741824);
							}
						}
						else if (frame < 25)
						{
							for (int i = 0; i < digitCount; ++i)
							{
								// Frames 15 to 24 blink the digits in two-frame halves: 15 is
								// hidden, 16 and 17 are shown, 18 and 19 are hidden.
								sprites[i].setVisible(frame / 2 % 2 == 0);
							}
						}
						else if (frame == 25)
						{
							finish();
						}
						break;

					case 3:
						if (frame == 0)
						{
							for (int i = 0; i < 2; ++i)
							{
								sprites[i].setImage(5, 0, FRAME_RECTS[6 + variant]);
								sprites[i].addFlags(1073741824);
								sprites[i].attachTo(origin);
								sprites[i].setPriority(priority);
								sprites[i].setVisible(true);
							}
						}

						if (frame < 12)
						{
							for (int i = 0; i < 2; ++i)
							{
								// The scale grows and then shrinks as the angle runs from 0 to
								// 165, multiplied by SCALE_STEPS[variant] and shifted right by 8.
								int scale = SCALE_STEPS[variant] * Engine.sin(frame * 15) >> 8;

								sprites[i].setScale(scale, scale);

								int angle = Engine.random() % 360;
								// Each tick both sprites jump to a random point within
								// SPEEDS[variant] of the origin, so they jitter instead of
								// following a path.
								int distance = Engine.random() % SPEEDS[variant];

								sprites[i].setPosition(origin.x + (Engine.cos(angle) * distance >> 8), origin.y + (Engine.sin(angle) * distance >> 8));
							}
						}
						else if (frame == 12)
						{
							finish();
						}
						break;

					case 4:
						if (frame == 0)
						{
							for (int i = 0; i < 2; ++i)
							{
								sprites[i].setImage(6, 0);
								sprites[i].attachTo(origin);
								sprites[i].setPriority(priority);
								sprites[i].setVisible(true);

								// xs is a horizontal speed with eight fractional bits and ys an
								// arc height; sprite 0 moves right and sprite 1 moves left, both
								// rising then falling as the angle runs 0 to 154.
								xs[i] = 256 + (Engine.random() % 768);
								ys[i] = 10 + (Engine.random() % 30);
							}
						}

						if (frame < 12)
						{
							int yi = origin.y - (Engine.sin(frame * 14) * ys[0] >> 8);
							int xi = origin.x + (xs[0] * frame >> 8);

							sprites[0].setPosition(xi, yi);

							yi = origin.y - (Engine.sin(frame * 14) * ys[1] >> 8);
							xi = origin.x - (xs[1] * frame >> 8);

							sprites[1].setPosition(xi, yi);
						}
						else if (frame == 12)
						{
							finish();
						}
						break;

					case 5:
						if (frame == 0)
						{
							sprites[0].setImage(EFFECT_5_IMAGES[variant], 8, FRAME_RECTS[9 + variant]);
							sprites[0].setPosition(120, 320);
							sprites[0].setPriority(priority);
							sprites[0].setVisible(true);
							sprites[0].removeFlags(1073741824);
							xs[0] = 0;
						}

						if (frame % 3 == 0)
						{
							// The toggle runs before the test, so frame 0 sets xs[0] to 1 with
							// transform 0 and frame 3 sets it to 0 with transform 2; the swap
							// repeats every three ticks without end.
							sprites[0].setTransform((xs[0] ^= 1) != 0 ? 0 : 2);
						}
						break;

					case 6:
						if (frame == 0)
						{
							sprites[0].setImage(13, 0, FRAME_RECTS[12 + variant]);
							sprites[0].attachTo(origin);
							sprites[0].setPriority(priority);
							sprites[0].setVisible(true);
							sprites[0].removeFlags(1073741824);

							xs[0] = 5 + (Engine.random() % 10);

							// Moves toward a point 360 away at angle 130 over xs[0] ticks; at that
							// frame setTimer(0) sends the next tick back to frame 0, which repeats
							// the setup with a new random duration.
							sprites[0].moveTo(origin.x + (Engine.cos(130) * 360 >> 8), origin.y + (Engine.sin(130) * 360 >> 8), xs[0], 0);
						}

						if (frame == xs[0])
						{
							setTimer(0);
						}
						break;

					case 7:
						if (frame == 0)
						{
							sprites[0].setImage(13, 0, new Frame(45, 0, 15, 15));
							sprites[0].attachTo(origin);
							sprites[0].setPriority(priority);
							sprites[0].setVisible(true);
							sprites[0].removeFlags(1073741824);

							xs[0] = 20 + (Engine.random() % 20);
							xs[1] = 80 + (Engine.random() % 20);
						}

						if (frame <= xs[1])
						{
							// Sways sideways by up to xs[0] while falling in a straight line: with
							// xs[1] 90, 61440/90 is 682, and 682*90>>8 gives 239 on the last
							// frame.
							sprites[0].setPosition(origin.x + (Engine.sin(frame * 18) * xs[0] >> 8), origin.y + (61440 / xs[1] * frame >> 8));

							if (frame == xs[1])
							{
								setTimer(0);
							}
						}
						break;

					case 8:
					case 9:
						spawnSpark();
						break;

					case 10:
						if (frame == 0)
						{
							sprites[0].setImage(19, 0, new Frame(0, 0, 49, 40));
							sprites[0].attachTo(origin);
							sprites[0].setPriority(0);
							sprites[0].setVisible(true);
							sprites[0].removeFlags(1073741824);
						}

						// x wiggles up to 8 pixels with a 30-frame period; y rises during the
						// first 30 frames and then stays 24 above the origin.
						int x = origin.x + (Engine.sin(frame % 30 * 12) << 3 >> 8);
						int y = origin.y - (Engine.sin(frame % 30 * 3) * 24 >> 8);

						if (frame >= 30)
						{
							y = origin.y - 24;
						}

						sprites[0].setPosition(x, y);
						break;

					case 12:
						if (frame == 0)
						{
							sprites[0].setImage(20, 0, FRAME_RECTS[18 + variant]);
							sprites[0].attachTo(origin);
							sprites[0].setPriority(priority);
							sprites[0].setVisible(true);
							sprites[0].removeFlags(1073741824);
						}
						break;

					case 13:
						if (frame == 0)
						{
							sprites[0].setImage(10, 8);
							sprites[0].setPriority(priority);
							sprites[0].setVisible(true);
							sprites[0].removeFlags(1073741824);
						}

						// Bobs by 12 times the sine about 40 below the origin on a 15-frame cycle;
						// variant shifts the phase by 24 degrees per unit.
						int wobble = 12 * Engine.sin((frame + variant) * 24 % 360) >> 8;

						sprites[0].setPosition(origin.x, origin.y + wobble + 40);
						break;

					case 14:
						if (frame == 0)
						{
							sprites[0].setVisible(true);
							sprites[0].removeFlags(1073741824);
							sprites[0].attachTo(origin);
							// Depth drops by 10 for each pixel of origin.y, so effects lower on
							// screen get a smaller depth value.
							sprites[0].setPriority(24576 - origin.y * 10);
						}

						sprites[0].setImage(11, 8, new Frame(frame / 3 % 2 * 20, 0, 20, 28));
						break;

					case 15:
						if (frame == 0)
						{
							layoutDigits();

							sprites[3].setImage(142, 7, new Frame(72, 0, 23, 8));
							sprites[3].addFlags(1073741824);
							sprites[3].setPriority(priority);
							sprites[3].setVisible(true);
						}

						if (frame < 16)
						{
							// Digits pop in as the angle runs 0 to 90; the spacing 1792*scale>>16,
							// which is 7*scale/256, and the matching offset keep the group centred
							// while it grows.
							int scale = 3 * Engine.sin(frame * 6);

							for (int i = 0; i < digitCount; ++i)
							{
								sprites[i].addFlags(1073741824);
								sprites[i].setScale(scale, scale);
								sprites[i].setPosition(origin.x + (i * 1792 * scale >> 16) - ((digitCount - 1) * 896 * scale >> 16), origin.y);
							}

							scale = 2 * Engine.sin(frame * 6);

							sprites[3].setScale(scale, scale);
							sprites[3].setPosition(origin.x - 1, origin.y + 2);
						}
						else if (frame == 20)
						{
							// Frames 16 to 19 keep the last scale, and finish runs at frame 20.
							finish();
						}
						break;

					case 16:
						if (frame == 0)
						{
							sprites[0].setImage(12, 8, FRAME_RECTS[21 + variant]);
							sprites[0].setVisible(true);
							sprites[0].attachTo(origin);
							sprites[0].setPriority(24576 - origin.y * 10);
						}
						break;

					case 17:
						if (frame == 0)
						{
							sprites[0].setImage(22, 0, new Frame(42, 0, 13, 13));
							sprites[0].setPriority(priority);
							sprites[0].setVisible(true);
							sprites[0].removeFlags(1073741824);
						}

						if (frame < 10)
						{
							// Horizontal travel comes from Engine.ease scaled by 20/256,
							// while a hop of up to 40 times the sine peaks near frame 6.
							sprites[0].setPosition(origin.x + (Engine.ease(10, frame, 1) * 20 >> 8), origin.y - (Engine.sin(frame * 14) * 40 >> 8));
						}
						else if (frame == 10)
						{
							finish();
						}
						break;

					case 18:
						if (frame == 0)
						{
							sprites[0].setImage(EFFECT_18_IMAGES[variant]);
							sprites[0].attachTo(origin);
							sprites[0].setPriority(0);
							sprites[0].setVisible(true);
							sprites[0].removeFlags(1073741824);
						}

						if (frame < 6)
						{
							// Frames 0 to 5 grow and lift the sprite as the angle runs 0 to 90;
							// from frame 6 it bobs up to 8 pixels about 32 above the origin on a
							// 30-frame cycle.
							int scale = Engine.sin(frame * 18);

							sprites[0].setScale(scale, scale);
							sprites[0].setPosition(origin.x, origin.y - (Engine.sin(frame * 18) << 5 >> 8));
						}

						if (frame >= 6)
						{
							sprites[0].setPosition(origin.x, origin.y - 32 - (Engine.sin((frame - 6) % 30 * 12) << 3 >> 8));
						}
						break;

				}
			}
		}
	}

	public final void trigger(int effect, int variant, int delay)
	{
		if (this.effect >= 0)
		{
			this.effect = effect;
			this.variant = variant;
			this.delay = delay;

			setState(1);
		}
	}

	public final void finish()
	{
		// Stops motion and resets position, scale, transform and the added flag on all four
		// sprites, so the next effect starts from the same baseline.
		for (int i = 0; i < 4; ++i)
		{
			sprites[i].stopMotion();
			sprites[i].setPosition(0, 0);
			sprites[i].setVisible(false);
			sprites[i].setScale(256, 256);
			sprites[i].setTransform(0);
			sprites[i].removeFlags(1073741824);
			sprites[i].reset();
		}

		setState(0);
	}

	public final boolean isActive()
	{
		if (getState() == 1)
		{
			return true;
		}

		return false;
	}

	public final void setOrigin(int x, int y)
	{
		// Changes the existing Point in place, so the object already passed to attachTo stays the
		// same one.
		origin.x = x;
		origin.y = y;
	}

	public final void setPriority(int priority)
	{
		this.priority = priority;

		for (int i = 0; i < 4; ++i)
		{
			sprites[i].setPriority(priority);
		}
	}

	public final int getEffect()
	{
		return effect;
	}

	private void spawnSpark()
	{
		// Used by effects 8 and 9; works like effect 6 but at angle 120, with a duration of 8 plus
		// random() % 8, and restarts when the frame reaches that duration.
		if (frame == 0)
		{
			sprites[0].setImage(14, 0, FRAME_RECTS[15 + variant]);
			sprites[0].attachTo(origin);
			sprites[0].setPriority(priority);
			sprites[0].setVisible(true);
			sprites[0].removeFlags(1073741824);

			xs[0] = 8 + (Engine.random() % 8);

			sprites[0].moveTo(origin.x + (Engine.cos(120) * 360 >> 8), origin.y + (Engine.sin(120) * 360 >> 8), xs[0], 0);
		}

		if (frame == xs[0])
		{
			setTimer(0);
		}
	}

	// lays out up to three digit sprites showing the variant value, centred on the origin
	private void layoutDigits()
	{
		// Only variants 0 to 999 map to real digits; digit sprites use slots 0 to 2, which leaves
		// slot 3 for the label in effect 15.
		digitCount = 1;

		if (variant >= 100)
		{
			digitCount = 3;
		}
		else if (variant >= 10)
		{
			digitCount = 2;
		}

		int scale = 1;
		int value = variant;

		if (variant >= 100)
		{
			scale = 100;
		}
		else if (variant >= 10)
		{
			scale = 10;
		}

		for (int i = 0; i < digitCount; ++i)
		{
			// Takes off the leading digit: for 205, scales 100, 10 and 1 give 2, 0 and 5, placed
			// at origin.x -7, 0 and +7 because 1792>>8 and 2*896>>8 are both 7.
			int digit = value / scale;

			value -= digit * scale;

			sprites[i].setImage(142, 8, new Frame(digit * 6, 0, 6, 8));
			sprites[i].setPosition(origin.x + (i * 1792 >> 8) - ((digitCount - 1) * 896 >> 8), origin.y);
			sprites[i].setPriority(priority);
			sprites[i].setVisible(true);

			scale /= 10;
		}
	}
}
