/**
 * Builds a GameLoader, hands it and this midlet to a GameStarter, then attaches it; pausing or
 * destroying releases Texts first, and pausing also sets Engine paused.
 */
public class MankeyMan extends GameMidlet
{
	public MankeyMan()
	{
		GameLoader gameLoader = new GameLoader();

		new GameStarter(this, gameLoader);

		gameLoader.attach(this);
	}

	protected void pauseApp()
	{
		Texts.release();

		super.pauseApp();

		Engine.setPaused(true);
	}

	protected void destroyApp(boolean unconditional)
	{
		Texts.release();

		super.destroyApp(unconditional);
	}
}
