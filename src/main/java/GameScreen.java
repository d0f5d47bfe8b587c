/**
 * Base for screens that run as a state machine: subclasses override init, update and dispose, and
 * advance runs one tick. setState and setTimer set bit 2, so that tick is not counted and update
 * reads timer 0 on the next tick. setNextState sets bit 1 and queues the screen with Engine;
 * isReady stays false until that bit is cleared.
 */
abstract class GameScreen extends Entity
{
	private GameScreen parent;
	private int soundId;
	private int timer;
	private int state;
	private int nextState;

	public GameScreen()
	{
		parent = null;
		soundId = 0;
		timer = 0;
		state = 0;
		nextState = 0;
	}

	public boolean init()
	{
		return true;
	}

	public void dispose()
	{
	}

	public void update()
	{
	}

	public final void setNextState(int next)
	{
		nextState = next;
		flags |= 1;

		Engine.setFlags(128);
		Engine.queueScreen(this);
	}

	public final int getNextState()
	{
		return nextState;
	}

	public boolean isReady()
	{
		if ((flags & 1) == 0)
		{
			return true;
		}

		return false;
	}

	public final void setTimer(int time)
	{
		timer = time;
		flags |= 2;
	}

	public final int getTimer()
	{
		return timer;
	}

	public final void setState(int newState)
	{
		state = newState;
		timer = 0;
		flags |= 2;
	}

	public final int getState()
	{
		return state;
	}

	public final void setSoundId(int id)
	{
		soundId = id;

		Engine.setFlags(256);
	}

	public final int getSoundId()
	{
		return soundId;
	}

	public final void setParent(GameScreen screen)
	{
		parent = screen;
	}

	public final GameScreen getParent()
	{
		return parent;
	}

	public final void advance()
	{
		// -3 clears only bit 2 and leaves a pending bit 1 alone.
		flags &= -3;

		update();

		// the timer only advances when update() did not reset it
		if ((flags & 2) == 0)
		{
			++timer;
		}
	}
}
