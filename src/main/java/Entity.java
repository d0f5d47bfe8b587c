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

	public final void addFlags(int mask)
	{
		flags |= mask;
	}

	public final void removeFlags(int mask)
	{
		flags &= ~mask;
	}

	public final boolean hasFlags(int mask)
	{
		if ((flags & mask) != 0)
		{
			return true;
		}

		return false;
	}
}
