/**
 * Holds one int of bit flags shared with subclasses; its methods set, clear or test any mask.
 */
class Entity
{
	protected int flags;

	public Entity()
	{
		flags = 0;
	}

	public final void addFlags(int param)
	{
		flags |= param;
	}

	public final void removeFlags(int param)
	{
		flags &= ~param;
	}

	public final boolean hasFlags(int param)
	{
		if ((flags & param) != 0)
		{
			return true;
		}

		return false;
	}
}
